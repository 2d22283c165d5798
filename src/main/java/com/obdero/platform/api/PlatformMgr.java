/*
 * Routes string-encoded calls between the native layer and pluggable modules, and forwards the
 * host activity's lifecycle events to every module. init must run first. It stores the activity,
 * builds the module list from a semicolon-separated config by reflection, and makes the first
 * module that loads the default target. The static call paths read that list. call() first offers
 * the request to the first module listening for the action, then routes by name: "Native" goes to
 * the JNI method, null or "Default" goes to the default module, and any other name is matched
 * against module names, then aliases. callModule parses the params into a Request, handles shared
 * user and pay actions itself, and otherwise falls back to the module's own onCall.
 */
package com.obdero.platform.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 平台管理器，作为各模块的枢纽，统管整个平台
 */
public class PlatformMgr implements LifeCircle
{
    /**
     * Routing names accepted by call(); Native selects the JNI path instead of a loaded module.
     */
    public static final String KEY_MODULE = "Module";
    public static final String KEY_ACTION = "Action";
    public static final String KEY_RESULT = "Result";
    public static final String KEY_UID    = "Uid";
    public static final String MODULE_NATIVE = "Native";
    public static final String MODULE_USER = "User";
    public static final String MODULE_PAY = "Pay";

    /**
     * When the target is a User, callModule handles Login, Logout, SwitchAccount, Exit, Destroy
     * and UCenter itself; the *Result actions are sent to the Native side by the callXxxResult
     * helpers.
     */
    public static final String ACT_LOGIN = "Login";
    public static final String ACT_LOGOUT = "Logout";
    public static final String ACT_SWITCH = "SwitchAccount";
    public static final String ACT_LOGIN_RESULT = "LoginResult";
    public static final String ACT_LOGOUT_RESULT = "LogoutResult";
    public static final String ACT_UCENTER = "UCenter";
    public static final String ACT_EXIT = "Exit";
    public static final String ACT_EXIT_RESULT = "ExitResult";
    public static final String ACT_DESTROY = "Destroy";
    public static final String ACT_BBS    = "Bbs";

    public static final String ACT_PAY    = "Pay";


    /**
     * callModule returns Fail only for a null module, and call() returns it when no module name or
     * alias matches.
     */
    public static final String CALL_RESULT_SUCCESS = "Result=Success";
    public static final String CALL_RESULT_FAIL = "Result=Fail";

    /**
     * Module entries separated by ';' and read by loadModules after spaces are stripped; each
     * entry's class name comes from Module.getNameFromInfo, and the whole entry is passed to
     * setModuleNameInfo.
     */
    private String MODULES_CFG = "DownjoyModule:User,Pay";

    private static final String TAG = "PlatformMgr";

    /**
     * 全局变量- 当前的Activity
     */
    private Activity mActivity;

    /**
     * Module列表
     */
    protected List<Module> mModules;

    /**
     * 默认的模块，在调用call函数时，默认发往此模块，一般为第一个初始化的模块
     */
    protected Module mDefaultModule;

    /**
     * 单例
     */
    protected static PlatformMgr mInstance;


    /**
     * Lazily creates the single shared instance; the static call helpers reach the module list and
     * default module through it.
     */
    public static PlatformMgr getInstance()
    {
        if ( null == mInstance ){
            mInstance = new PlatformMgr();
        }

        return mInstance;
    }

    /**
     * Same object as getActivity; null until init runs.
     */
    public Context getContext()
    {
        return mActivity;
    }

    public Activity getActivity()
    {
        return mActivity;
    }

    //==========================函数==========================

    private static boolean mNativeEnabled = true;
    /**
     * When disabled, Native calls skip the JNI method and report success; the flag is static, so
     * it does not belong to one instance.
     */
    public void setNativeEnabled( boolean enable )
    {
        mNativeEnabled = enable;
    }
    /**
     * Appends only once init has created the list; earlier calls drop the module. A module added
     * here also misses the init pass.
     */
    public void addModule( Module module )
    {
        if ( null != mModules ){
            mModules.add( module );
        }
    }
    /**
     * 调用指定模块的函数，先按名字查找，再按别名查找
     * @param module  模块名字，模块不同，数据格式可能不一样
     * @param action  模块内函数名，就是要调用的函数名
     * @param params  参数，根据模块不同，格式可能不一样
     * @return
     */
    public static String call( String module, String action, String params ){
        // Before routing, the first module that listens for this action is run with the same
        // request and its result is discarded, so such a module can run twice if it is also the
        // routed target.
        logD( "call "+module+"."+action+" ["+params+"]");

        // 响应监听模块调用
        dispatchCallToListener( action, params );

        // 返回结果默认为成功!
        String result = PlatformMgr.CALL_RESULT_SUCCESS;

        // Null action or params become empty strings before JNI. For example,
        // callLoginResult("42") arrives here as action "LoginResult" with params "Uid=42".
        if ( null != module && module.contentEquals(MODULE_NATIVE) )
        {
            if ( null == action ){
                action = "";
            }
            if ( null == params ){
                params = "";
            }
            result = callNative( action, params );
        }
        else if ( null == module || module.contentEquals("Default") )
        {
            // Null or "Default" goes to mDefaultModule, the first module that loaded; if none
            // loaded, callModule receives null and returns Fail.
            logD( "\t\t find default");
            //method的返回结果!
            result = call( action, params );
        }
        else
        {
            // Every module is checked by name before any is checked by alias, so an exact name
            // match beats an earlier module that only has the alias.
            for ( Module m : PlatformMgr.getInstance().mModules ){
                if ( null != m && m.isName(module) ){
                    logD( "\t\t find by name");
                    result = callModule( m, action, params );
                    return result;
                }
            }

            for ( Module m : PlatformMgr.getInstance().mModules ){
                if ( null != m && m.hasAlias(module)){
                    logD( "\t\t find by alias");
                    result = callModule( m, action, params );
                    return result;
                }
            }

            // Reached only when neither pass matched.
            result = CALL_RESULT_FAIL;
        }

        return result;
    }
    public static String call( String action, String params ){
        logD( "call Default."+action+" ["+params+"]");
        return callModule( getInstance().mDefaultModule, action, params );
    }

    /**
     * Sends the action to every loaded module in load order, ignores their results, and always
     * reports success.
     */
    public static String callAll( String action, String params )
    {
        for ( Module module : PlatformMgr.getInstance().mModules ){
            callModule( module, action, params );
        }

        return CALL_RESULT_SUCCESS;
    }

    /**
     * Reports a finished login to native code; a uid of "42" gives params "Uid=42".
     */
    public static String callLoginResult( String uid )
    {
        return call( MODULE_NATIVE, ACT_LOGIN_RESULT, KEY_UID + "=" + uid );
    }

    public static String callLogoutResult()
    {
        return call( MODULE_NATIVE, ACT_LOGOUT_RESULT, "" );
    }

    public static String callExitResult()
    {
        return call( MODULE_NATIVE, ACT_EXIT_RESULT, "");
    }

    /**
     * 调用指定模块的函数， 必须是真实模块名
     * @param module
     * @param action
     * @param params
     * @return
     */
    private static String callModule( Module module, String action, String params )
    {
        // The do/while(false) lets the null check break straight to the return with Fail.
        String result = CALL_RESULT_FAIL;

        do{
            if ( null == module ){
                break;
            }

            // The request carries the module's own name, even when it was found by alias, plus the
            // params parsed by Util.getInfoMap.
            Request request = new Request( module.mName, action, Util.getInfoMap( params ) );

            //=======各模块相同action的请求=======
            result = CALL_RESULT_SUCCESS;
            // The manager handles these actions only for User modules; other modules get the same
            // action name through onCall. Exit returns "Result=<code>" from onExit, so 1 gives
            // "Result=1". Destroy tears down the whole manager, not only this module.
            if ( ( action.contentEquals(ACT_LOGIN)||action.contentEquals(ACT_LOGOUT)||action.contentEquals(ACT_SWITCH)||action.contentEquals(ACT_EXIT)||
                 action.contentEquals(ACT_DESTROY)||action.contentEquals(ACT_UCENTER) ) && ( module instanceof User ) )
            {
                User user = (User)module;
                if( action.contentEquals(ACT_LOGIN) ){
                    user.onLogin();
                } else if( action.contentEquals(ACT_LOGOUT) ){
                    user.onLogout();
                } else if( action.contentEquals(ACT_SWITCH) ){
                    user.onSwitchAccount();
                } else if( action.contentEquals(ACT_EXIT) ){
                    int ret = user.onExit();
                    result = KEY_RESULT+"="+ret;
                } else if( action.contentEquals(ACT_DESTROY) ){
                    mInstance.onDestroy();
                } else if( action.contentEquals(ACT_UCENTER) ){
                    user.onUserCenter();
                }
            } else if ( action.contentEquals(ACT_PAY) && ( module instanceof Pay ) ){
                Pay pay = (Pay)module;
                pay.onBuy( request );
            } else {
                //各模块特有的自定义请求结果
                result = module.onCall( request );
            }

            logD( "\t\t call Module " + (module==null?"null":module.mName)
                    + " [" + params + "]" + " result:" + result );

        }while( false );


        return result;
    }

    /**
     * 响应监听模块调用，只调用第一个监听该action的模块
     * @param action
     * @param params
     * @return
     */
    private static String dispatchCallToListener( String action, String params ){
        // Calls only the first module, in list order, that listens for the action; returns its
        // result, or Fail if none listens.
        String result = CALL_RESULT_FAIL;

        for ( Module module : PlatformMgr.getInstance().mModules ){
            if ( null == module ){
                continue;
            }

            if ( !module.isListenAction(action) ){
                continue;
            }

            logD( "dispatchCallToListener find intrested:" + module.mName );
            result = callModule( module, action, params );
            break;
        }

        return result;
    }

    //==========================实现LifeCircle==========================

    @Override
    public void init( Activity activity )
    {
        // The activity is stored before loading so that the failure toast in doLoadModuleByName
        // has a context; modules then get init in load order.
        mActivity = activity;
        loadModules();

        for ( Module module : mModules ){
            module.init( activity );
        }
    }

    /**
     * Each lifecycle callback forwards to all loaded modules in load order and needs the list that
     * init creates.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        for ( Module module : mModules ){
            module.onCreate( savedInstanceState );
        }
    }

    @Override
    public void onNewIntent( Intent intent )
    {
        for ( Module module : mModules ){
            module.onNewIntent( intent );
        }
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        for ( Module module : mModules ){
            module.onWindowFocusChanged( hasFocus );
        }
    }

    @Override
    public void onPause()
    {
        for ( Module module : mModules ){
            module.onPause();
        }
    }

    @Override
    public void onResume()
    {
        for ( Module module : mModules ){
            module.onResume();
        }
    }

    @Override
    public void onStart()
    {
        for ( Module module : mModules ){
            module.onStart();
        }
    }

    @Override
    public void onRestart()
    {
        for ( Module module : mModules ){
            module.onRestart();
        }
    }

    @Override
    public void onStop()
    {
        for ( Module module : mModules ){
            module.onStop();
        }
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        for ( Module module : mModules )
        {
            module.onSaveInstanceState( outState );
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        for ( Module module : mModules ){
            module.onActivityResult( requestCode, resultCode, data );
        }
    }

    @Override
    public void onDestroy()
    {
        // Modules are destroyed before the GlobalVar store is cleared, so their onDestroy can
        // still read global variables.
        for ( Module module : mModules ){
            module.onDestroy();
        }

        GlobalVar.getInstance().destroy();
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        for ( Module module : mModules ){
            module.onConfigurationChanged( newConfig );
        }
    }

    //==================一些工具函数，直接调用就好==================
    /**
     * 添加全局变量
     * @param key
     * @param obj
     */
    public void addVar( String key, Object obj )
    {
        // Stored in the GlobalVar singleton and cleared when onDestroy runs.
        GlobalVar.getInstance().add( key, obj );
    }

    public Object getVar( String key )
    {
        return GlobalVar.getInstance().get( key );
    }

    //==================一些通用函数==================
    /**
     * log函数，TAG为默认.
     * @param log
     */
    public static void logD( String log )
    {
        // Uses the shared tag "PlatformMgr".
        logD( TAG, log );
    }

    public static void logD( String tag, String log )
    {
        Log.d( tag, log );
    }

    public static void logE( String log )
    {
        logE( TAG, log );
    }

    public static void logE( String tag, String log )
    {
        Log.e( tag, log );
    }

    private static Module doLoadModuleByName( String moduleName )
    {
        Module module = null;

        try {
            // The class must exist as com.obdero.platform.<name> and expose a public static
            // getModule(). Any failure shows a toast and returns null, so that module is skipped
            // rather than aborting the load.
            Class<?> c = Class.forName( "com.obdero.platform." + moduleName );
            Method m = c.getMethod("getModule");
            // invoke receives the Class as its receiver, which reflection ignores for a static
            // method; a result that is not a Module makes the cast throw, and that exception is
            // caught like any other load failure.
            module = (Module)m.invoke(c);
        } catch (Exception e) {
            Util.showToast( PlatformMgr.getInstance().mActivity, "加载模块失败:"+moduleName );
            e.printStackTrace();
        }

        return module;
    }

    private boolean loadModules()
    {
        // Each call replaces the list, so running init twice rebuilds the modules instead of
        // appending.
        mModules = new ArrayList<Module>();
        //去掉空格
        String cfg = MODULES_CFG.replaceAll(" ", "");
        // The default config has no ';', so it yields one entry.
        String[] modulesInfo = cfg.split( ";" );

        int cnt = 0;
        for ( String info : modulesInfo )
        {
            logD( "try loadModule " + info );

            String nameStr = Module.getNameFromInfo( info );
            Module module = doLoadModuleByName( nameStr );

            if ( null != module )
            {
                module.setModuleNameInfo( info );
                mModules.add( module );
                // cnt counts only successful loads, so if the first entry fails, the next module
                // that loads becomes the default.
                if( cnt == 0 ){ //得到第一个module
                    mDefaultModule = module;
                }
                cnt++;
            }
        }

        // Returns true even when no module loads.
        return true;
    }

    //==================调用Native函数==================
    private static String callNative( String action, String params )
    {
        String result;

        do{
            // While disabled, Native calls succeed without reaching JNI.
            if ( !mNativeEnabled ){
                result = PlatformMgr.CALL_RESULT_SUCCESS;
                break;
            }

            result = nativeCall( action, params );

            logD( "\t\t callNative Native." + action + "(" + params + ") result:" + result );

        }while( false );

        return result;
    }

    /**
     * Implemented in native code via JNI; calling it before the library that defines it is loaded
     * throws UnsatisfiedLinkError.
     */
    private native static String nativeCall( String action, String params );
}
