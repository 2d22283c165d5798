/*
 * Launcher activity that loads the native hero library, hands itself to PlatformHero and
 * PlatformMgr, and registers a GotyeModule. It then forwards every activity lifecycle callback to
 * PlatformMgr, which passes them on to its modules. onCreate must run init and addModule before
 * PlatformMgr.onCreate so the registered module also receives the create event. Two public helpers
 * hide the splash view on the UI thread and offer a plain-text share chooser.
 */
package com.obdero.gameimpl.hero;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.obdero.hero.downjoy.R;
import com.obdero.platform.PlatformHero;
import com.obdero.platform.api.PlatformMgr;
import com.obdero.rich.gotye.GotyeModule;

/**
 * The launcher activity: loads the native game, starts the platform manager and its modules, and
 * forwards its lifecycle to them.
 */
public class Hero extends Activity {
	static {
		// Runs once when the class loads, before any callback, so native methods are usable from
		// the first onCreate; if the library is missing, loading throws UnsatisfiedLinkError.
		System.loadLibrary("hero");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlatformHero.setActivity(this);
		// PlatformMgr must hold this activity before modules are added or lifecycle events are
		// forwarded to it.
		PlatformMgr.getInstance().init(this);

		GotyeModule gotye = new GotyeModule();
		// The info string has no ':', so the module is named GotyeModule with no aliases, and
		// PlatformMgr.call finds it by that name.
		gotye.setModuleNameInfo("GotyeModule");
		gotye.init(this);
		PlatformMgr.getInstance().addModule(gotye);

		// Forwarded only after addModule, so the Gotye module is already registered when the
		// create event goes out.
		PlatformMgr.getInstance().onCreate(savedInstanceState);
		// The layout must contain the view with id splash that setSplashGone hides.
		setContentView(R.layout.main);
	}

	public void setSplashGone() {
		// View changes must happen on the UI thread, so this works from whatever thread the caller
		// is on.
		runOnUiThread(new Runnable() {
			public void run() {
				findViewById(R.id.splash).setVisibility(View.GONE);
			}
		});
	}

	public void umengShare(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// A null title lets the system chooser show its default heading.
		startActivity(Intent.createChooser(intent, null));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PlatformMgr.getInstance().onNewIntent(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		PlatformMgr.getInstance().onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PlatformMgr.getInstance().onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PlatformMgr.getInstance().onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		PlatformMgr.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PlatformMgr.getInstance().onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		PlatformMgr.getInstance().onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		PlatformMgr.getInstance().onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PlatformMgr.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Unlike the other callbacks, PlatformMgr is told first here, so modules finish their
		// teardown while the activity is not yet destroyed.
		PlatformMgr.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		PlatformMgr.getInstance().onConfigurationChanged(newConfig);
	}
}
