/*
 * Contract for receiving the activity's lifecycle. init hands over the Activity first, and each
 * remaining method mirrors the Activity callback of the same name with the same arguments; Module
 * supplies empty defaults.
 */
package com.obdero.platform.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Activity的生命周期，由Activity转发给PlatformMgr，再转发给各模块
 */
public interface LifeCircle
{
    void init( Activity activity );
    void onCreate( Bundle savedInstanceState );
    void onNewIntent( Intent intent );
    void onWindowFocusChanged( boolean hasFocus );
    void onPause();
    void onResume();
    void onStart();
    void onRestart();
    void onStop();
    void onSaveInstanceState( Bundle outState );
    void onActivityResult( int requestCode, int resultCode, Intent data );
    void onDestroy();
    void onConfigurationChanged( Configuration newConfig );
}
