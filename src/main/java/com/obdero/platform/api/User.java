/*
 * Contract for an account module's actions; onExit is the only one that returns a value, an int.
 */
package com.obdero.platform.api;

/**
 * 用户模块: 登录、注销、切换帐号、退出、用户中心
 */
public interface User
{
    void onLogin();
    void onLogout();
    void onSwitchAccount();
    int onExit();
    void onUserCenter();
}
