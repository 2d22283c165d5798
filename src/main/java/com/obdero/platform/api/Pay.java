/*
 * Contract for a payment module, which receives each purchase as a Request.
 */
package com.obdero.platform.api;

/**
 * 支付模块
 */
public interface Pay
{
    void onBuy( Request req );
}
