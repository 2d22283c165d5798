/*
 * Exposes static helpers on the game activity for native code: device identifiers and memory
 * figures, one-time analytics events, remote config, notifications, web pages, copying a resource
 * update, and a string command dispatcher. All state is the static mActivity, which setActivity
 * must set before any other call, because every helper dereferences it. setSplashGone and share
 * also require that activity to be a Hero. jniCall parses a command string and routes it to
 * TalkingData marking or the QCS wrapper. The memory helpers combine ActivityManager's available
 * memory with the total read from /proc/meminfo.
 */
package com.obdero.platform;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obdero.game.qplus.cs.QCSWrap;
import com.obdero.gameimpl.hero.Hero;
import com.obdero.platform.api.Util;
import com.obdero.util.EnvUtil;
import com.obdero.util.schedulednotification.AlarmMgr;
import com.obdero.wiki.PlatformGameGuides;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAAccount.AccountType;
import com.tendcloud.tenddata.TalkingDataGA;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class PlatformHero {
	private static final String TAG = "PlatformHero";
	/**
	 * Set only through setActivity and never cleared.
	 */
	private static Activity mActivity;
	
	/**
	 * Command names matched against the "Cmd" value in jniCall.
	 */
	private static final String PLATFORM_GAME_CMD_MARKTDPAYINGUSER = "PLATFORM_GAME_CMD_MARKTDPAYINGUSER";
	private static final String PLATFORM_GAME_CMD_QCS_INIT_USER = "PLATFORM_GAME_CMD_QCS_INIT_USER";
	private static final String PLATFORM_GAME_CMD_QCS_OPEN_CS = "PLATFORM_GAME_CMD_QCS_OPEN_CS";
	private static final String PLATFORM_GAME_CMD_EXIT_APP = "PLATFORM_GAME_CMD_EXIT_APP";
	
	public static void setActivity(Activity activity){
		mActivity = activity;
	}
	
	public static void reportSimulator() {
		if (EnvUtil.isSimulator(mActivity)) {
			PlatformHero.onEvent("ON_SIMULATOR");
		}
	}
	
	public static void setSplashGone() {
		Hero hero = (Hero) mActivity;
		hero.setSplashGone();
		EnvUtil.exitSimulatorIfNeeded(mActivity);
	}
	
	public static int getSDKlv() {
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * Falls back in order: telephony device id, then Wi-Fi MAC address, then ANDROID_ID, then a
	 * fixed text. getLocalMacAddress returns "" rather than null, which is why the empty-length
	 * check is needed to reach the ANDROID_ID step.
	 */
	public static String getIMEI() throws NoSuchAlgorithmException {
		TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = tm.getDeviceId();
		
		if (IMEI == null) {
			//try mac address
			IMEI = getLocalMacAddress();
			if (IMEI == null || IMEI.length() == 0) {
				//try android id
				IMEI = getAndroidId();
			}
		}
		
		if (IMEI == null) {
			IMEI = "Android UNKonw IMEI";
		}
		
		return IMEI;
	}
	
	public static String getAndroidId() {
		String ANDROID_ID = Settings.System.getString(mActivity.getContentResolver(), 
				Settings.Secure.ANDROID_ID);
		return ANDROID_ID;
	}
	
	public static String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (wifi == null) ? null : wifi.getConnectionInfo();
		String mac = (info != null) ? info.getMacAddress() : null;
		// Returns "" when the Wi-Fi service, connection info or MAC is missing, so callers need
		// only test for empty.
		return mac != null ? mac : "";
	}
	
	public static String getLocalInfo() {
		String info = Build.MODEL + "," + Build.VERSION.RELEASE;
		Log.d(TAG, "getLocalInfo:"+info);
		return info;
	}
	
	public static long getSystemAvaialbeMemorySize() {
        MemoryInfo mi = new MemoryInfo();
        ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.availMem;
	}
	
	public static String appVersion() throws NameNotFoundException{
        PackageManager packageManager = mActivity.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
        return packInfo.versionName;
	}
	
	/**
	 * Reads the integer meta-data "CLIENT_CHANNEL" from the manifest and returns 0 if the package
	 * lookup fails.
	 */
	public static int GetAccountChannel()
	{
		int nCode = 0;
		try {
			ApplicationInfo appInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);  
			nCode = appInfo.metaData.getInt("CLIENT_CHANNEL");  
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return nCode;
	}
	
	/**
	 * Sends each event id to Umeng and TalkingData at most once per install. A true flag under
	 * that id in the "UserDefault" preferences marks it as sent, and the flag is written only
	 * after both sends.
	 */
	public static void onEvent(String event_id) {
		SharedPreferences preferences = mActivity.getSharedPreferences("UserDefault",Context.MODE_PRIVATE);  
		
		boolean isReported = preferences.getBoolean(event_id, false);
		if (isReported)
			return;
      
		MobclickAgent.onEvent(mActivity, event_id);
	    TalkingDataGA.onEvent(mActivity, event_id, null);
        Editor editor = preferences.edit();
        editor.putBoolean(event_id, true);	       
        editor.commit();
	}
	
	public static void share(String text) {
		Hero hero = (Hero) mActivity;
		hero.umengShare(text);
	}
	
	public static void ClearLocalNotification(){
    	AlarmMgr.delNotification(mActivity);
    }

    public static void AddLocalNotification(int secondsFromNow, final String msg){
    	Log.d("Hero", "AddLocalNotification secondsFromNow = " + secondsFromNow);
    	AlarmMgr.addNotification(secondsFromNow, msg, mActivity);
    }
	
	//TalkingDataGA
	public static void SetTalkingDataAccount(int accountId){
		Log.d("Hero", "SetTalkingDataAccount accountId = " + accountId);
		TDGAAccount account = TDGAAccount.setAccount(String.valueOf(accountId));
		account.setAccountType(AccountType.REGISTERED);
	}
	
	public static void TDMarkPayingUser() {
		Log.d("Hero", "TDMarkPayingUser");
	}
    
	public static void openWiki(final String url)
	{
		Log.d("Hero", "openUrl:" + url);
		// Ignores null or one-character urls. A url without an http or https prefix gets the http
		// prefix, so "abc/page" becomes the same path with that scheme prepended before it opens
		// in PlatformGameGuides.
		if (url != null && url.length() >= 2)
		{
			mActivity.runOnUiThread(new Runnable() { 
	            public void run() { 
	                // 更新界面 
	            	String actualUrl = url;
	    			if(!actualUrl.startsWith("http://") && !actualUrl.startsWith("https://"))
	    			{
	    				actualUrl="http://"+url;
	    			}
	    			Log.d("Hero", "openUrl: actualUrl=" + actualUrl);
	    			
	    			Intent intent = new Intent(mActivity, PlatformGameGuides.class);
	    			intent.putExtra("URL", actualUrl);
	    			mActivity.startActivity(intent);
	            } 
	        }); 
			
		}
	}
	
	public static void openUrl(String url)
	{
		Log.d("Hero", "openUrl:" + url);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);    
		intent.setData(Uri.parse(url));
		mActivity.startActivity(intent);
	}
	
	public static String jniGetRemoteConfig(String key) {
		String value = MobclickAgent.getConfigParams(mActivity, key);
		if (value==null) value = "";
		Log.d("Hero", "jniGetRemoteConfig key:"+key+" value:"+value);
		return value;
	}
	
	/**
	 * Checks the candidate external storage paths in order. The first one that is an existing,
	 * readable, non-empty regular file is copied to update.zip in the app's data directory, and
	 * the method returns after that attempt whether or not the copy worked.
	 */
	public static void jniCopyResUpdateZip() {
		String FILE_NAME = "/hero_res_update.zip";
		
		Log.d(TAG, "jniCopyResUpdateZip start");
		String[] fileNames = new String[] {
				Environment.getExternalStorageDirectory()+FILE_NAME,
				"/mnt/sdcard"+FILE_NAME,
				"/mnt/sdcard1"+FILE_NAME,
				"/mnt/sdcard2"+FILE_NAME,
				"/mnt/sdCard"+FILE_NAME,
				"/mnt/sdCard1"+FILE_NAME,
				"/mnt/extSdCard"+FILE_NAME,
				"/mnt/externalSdCard"+FILE_NAME,
				"/storage/sdcard0"+FILE_NAME,
				"/storage/sdcard1"+FILE_NAME,
				"/storage/extSdCard"+FILE_NAME,
		};
		
		for (String filename : fileNames) {
			File file = new File(filename);
			if( !file.exists()||!file.canRead()||!file.isFile()||file.length()<=0 ) {
				Log.d(TAG, "getUpdateResFile not found:"+filename);
				continue;
			}

			String destFileName = "/data/data/"+mActivity.getPackageName()+"/update.zip";
			File destFile = new File(destFileName);
			Log.d(TAG, "getUpdateResFile HIT:"+filename+" => "+destFileName);
			// The source is deleted only after a successful copy, so a failed copy leaves it to be
			// found again on the next call.
			if (copyFile(file, destFile)) {
				file.delete();
			}
			
			return;
		}
		
	}
	
	/**
	 * Copies in 1 KB chunks. Any exception deletes the partial destination and returns false, and
	 * the finally block closes both streams on every path.
	 */
	private static boolean copyFile(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst); 
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch(Exception e) {
			dst.delete();
			return false;
		} finally {
		    try {
		    	if (in!=null) in.close();
		    	if (out!=null) out.close();
		    } catch (Exception e) {
		    }
		}
		return true;
	}
	
	/**
	 * The command string is turned into a map by Util.getInfoMap. A missing "Cmd" or an unknown
	 * name does nothing. EXIT_APP only tears down the QCS wrapper and does not end the activity.
	 */
	public static void jniCall(String cmdStr) {
		Map<String, String> map = Util.getInfoMap(cmdStr);
		String cmd = map.get("Cmd");
		if (cmd == null) {
			return;
		}
		if (cmd.contentEquals(PLATFORM_GAME_CMD_MARKTDPAYINGUSER)) {
			TDMarkPayingUser();
		} else if (cmd.contentEquals(PLATFORM_GAME_CMD_QCS_INIT_USER)) {
			String uid = map.get("UserId");
			QCSWrap.getInstance().initWithName(mActivity, uid);
		} else if (cmd.contentEquals(PLATFORM_GAME_CMD_QCS_OPEN_CS)) {
			QCSWrap.getInstance().openCS(mActivity);
		} else if (cmd.contentEquals(PLATFORM_GAME_CMD_EXIT_APP)) {
			QCSWrap.getInstance().destroy(mActivity);
		}
	}
	
    /**
     * Splits on "|" and then on "=". For example, "a=1|b=2" gives {a=1, b=2}. "=x" is skipped
     * because the "=" must come after position 0, and "a=" is skipped because the split yields one
     * field. "a=b=c" stores a→b.
     */
    private static Map<String, String> getMap(String infoNative) {
    	Log.d(TAG, "infoNative="+infoNative);
    	
    	Map<String, String> infoMap = new HashMap<String, String>();
    	String[] items = infoNative.split("\\|");
    	String[] itemInfo;
    	
    	int posEq;
    	// 处理传递参数信息
    	for (int i=0; i < items.length; i++) {
    		posEq = items[i].indexOf("=");
    		if (posEq > 0) {
    			itemInfo = items[i].split("=");

    			if(itemInfo.length >=2)
    			{
    				infoMap.put(itemInfo[0], itemInfo[1]);
    				Log.d(TAG, "["+itemInfo[0]+"] "+itemInfo[1]);
    			}
    		}
    	}
    	
    	return infoMap; 
    }

    
    //get device mem size
    public static int jniGetIsLowDevice() {
    	// Returns 1 only when the total is known and under 378 MB; a zero total or any exception
    	// gives 0. Example: a MemTotal of 370000 kB gives 378880000 bytes, which is 361 MB, so the
    	// result is 1.
    	try {
    	    long availableMemBytes = getAvailMemoryBytes(mActivity);
    	    long availableMemInMB = availableMemBytes / 1024 / 1024;
    	    
    	    long totalMemBytes = getTotalMemoryBytes();
            long totalMemInMB = totalMemBytes / 1024 / 1024;
            
            //total memory
            if (totalMemInMB>0 && totalMemInMB<378) {
            	return 1;
            }
    	} catch(Exception e){
    		
    	}
    	
    	return 0;
    }
    
    public static String getDeviceTotalMemoryStr(Context context) {
        long availableMemBytes = getAvailMemoryBytes(context);
        long availableMemInMB = availableMemBytes / 1024 / 1024;
        long totalMemBytes = getTotalMemoryBytes();
        long totalMemInMB = totalMemBytes / 1024 / 1024;
        
        // Formats the result as available/total, for example "512MB/1024MB".
        String strValue = availableMemInMB+"MB"+"/"+totalMemInMB+"MB";
        Log.d(TAG, "getDeviceTotalMemory:"+strValue);
        return strValue;
    }

    private static long getAvailMemoryBytes(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo mi = new MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * 获取总内存大小(bytes)
     */
    private static long getTotalMemoryBytes() {
        // Parses the first line of /proc/meminfo, "MemTotal:" followed by a value in kB. The
        // second whitespace-separated field is multiplied by 1024L to get bytes, and a read
        // failure leaves the result at 0.
        String path = "/proc/meminfo";
        String firstLine = null;
        long totalRam = 0;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader, 8192);
            firstLine = br.readLine();
            String[] fields = firstLine.split("\\s+");
            for (String num : fields) {
                Log.i(firstLine, num + "\t");
            }

            totalRam = Integer.valueOf(fields[1]) * 1024L;
            br.close();
        } catch (IOException e) {
        }
        return totalRam;
    }
}
