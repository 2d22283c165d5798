/*
 * Carries one call to a module: the target name, the action and a parameter map, with typed
 * lookups over that map.
 */
package com.obdero.platform.api;

import java.util.Map;

/**
 * 发给模块的请求: 模块名、action 及参数
 */
public class Request
{
    public String mModuleName;
    public String mAction;
    public Map<String, String> mReq;

    public Request( String moduleName, String action, Map<String, String> req )
    {
        mModuleName = moduleName;
        mAction = action;
        mReq = req;
    }

    public String getAction()
    {
        return mAction;
    }

    public String get( String key )
    {
        // Answers null for a missing key; a null map throws.
        return mReq.get( key );
    }

    public int getInt( String key, int defaultValue )
    {
        try {
            // A missing key passes null to parseInt, which throws NumberFormatException, so absent
            // and non-numeric values both give the default: "12" gives 12, while "1.5" gives
            // defaultValue.
            return Integer.parseInt( mReq.get( key ) );
        } catch ( NumberFormatException e ) {
            return defaultValue;
        }
    }
}
