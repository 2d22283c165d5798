/*
 * Process-wide store of objects under string keys, created on the first getInstance call and
 * emptied by destroy. A key added twice keeps only its last value, and get answers null for a
 * missing key.
 */
package com.obdero.platform.api;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局变量表，PlatformMgr.addVar/getVar 使用，Destroy时清空
 */
public class GlobalVar
{
    private static GlobalVar mInstance;

    private Map<String, Object> mVars = new HashMap<String, Object>();

    public static GlobalVar getInstance()
    {
        if ( null == mInstance ){
            mInstance = new GlobalVar();
        }
        return mInstance;
    }

    public void add( String key, Object obj )
    {
        mVars.put( key, obj );
    }

    public Object get( String key )
    {
        return mVars.get( key );
    }

    public void destroy()
    {
        mVars.clear();
    }
}
