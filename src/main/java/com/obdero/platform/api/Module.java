/*
 * Base for the pluggable modules that PlatformMgr routes requests to. Each module has a name and
 * optional aliases parsed from one info string, a list of actions it listens for, and the Activity
 * given by init. PlatformMgr matches a request to a module through isName, hasAlias and
 * isListenAction, then hands it to onCall, whose base version fails every request. Every lifecycle
 * method except init does nothing, so subclasses override only the events they need.
 */
package com.obdero.platform.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 模块基类，生命周期事件默认不做任何事
 */
public class Module implements LifeCircle
{
    /**
     * 模块名字
     */
    protected String mName;

    /**
     * 模块别名，如 User、Pay
     */
    protected List<String> mAlias = new ArrayList<String>();

    /**
     * 模块监听的action，PlatformMgr.call 先把这些action发给本模块
     */
    protected List<String> mListenActions = new ArrayList<String>();

    /**
     * Stays null until init runs.
     */
    protected Activity mActivity;

    /**
     * 模块信息格式为 "Name:Alias1,Alias2"，没有':'时没有别名
     */
    public static String getNameFromInfo( String info )
    {
        // For example, "Downjoy:User,Pay" gives "Downjoy" and "GotyeModule" gives itself; a null
        // info throws NullPointerException.
        int pos = info.indexOf( ':' );
        return pos < 0 ? info : info.substring( 0, pos );
    }

    public void setModuleNameInfo( String info )
    {
        mName = getNameFromInfo( info );
        // Clearing first makes a second call replace the aliases rather than add to them.
        mAlias.clear();
        int pos = info.indexOf( ':' );
        if ( pos >= 0 ){
            // Everything after the first ':' is split on commas, so "Pay:Recorder" yields
            // [Recorder]. An info ending in ':' gives one empty alias, because splitting an empty
            // string returns one empty element.
            mAlias.addAll( Arrays.asList( info.substring( pos + 1 ).split( "," ) ) );
        }
    }

    public boolean isName( String name )
    {
        // A module that was never named matches nothing, null included.
        return null != mName && mName.equals( name );
    }

    public boolean hasAlias( String alias )
    {
        return mAlias.contains( alias );
    }

    public boolean isListenAction( String action )
    {
        return mListenActions.contains( action );
    }

    /**
     * 模块特有的请求，基类不处理任何action
     */
    public String onCall( Request req )
    {
        return PlatformMgr.CALL_RESULT_FAIL;
    }

    //==========================实现LifeCircle==========================

    @Override
    public void init( Activity activity )
    {
        mActivity = activity;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {}

    @Override
    public void onNewIntent( Intent intent ) {}

    @Override
    public void onWindowFocusChanged( boolean hasFocus ) {}

    @Override
    public void onPause() {}

    @Override
    public void onResume() {}

    @Override
    public void onStart() {}

    @Override
    public void onRestart() {}

    @Override
    public void onStop() {}

    @Override
    public void onSaveInstanceState( Bundle outState ) {}

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {}

    @Override
    public void onDestroy() {}

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {}
}
