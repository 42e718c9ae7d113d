/*
 * Holds process-wide settings in static fields plus a lazily created singleton. Its init stores a
 * Context, moves the RSS directory under the app's private files directory and records the package
 * name. The connection and language getters read through that Context, so init must run before
 * them.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.File;

public class MxBrowserProperties {
	public static String COUNTRY_CODE;
	public static String LANGUAGE_CODE;
	public static String VERSION_NAME;

	
	public static String CURRENT_PACKAGE_NAME;
	public static final String UNKNOWN = "UNKNOWN";
	public static String DEFAULT_FEEDBACK_URL = "http://feedback.example/app/feedback.php";
	
	/**
	 * The %version_code% placeholder stays literal here; nothing in this class substitutes it.
	 */
	public static String DEFAULT_TRACE_URL = DEFAULT_FEEDBACK_URL + "?action=bugreport&package_version=%version_code%";
	
	private static MxBrowserProperties sProp = null;
	public static int REVISION = 0;

	public boolean enableLogFlag = true;
	public boolean throwExptionFlag = true;
	public static String RSS_DIR = "/rss/";
	public static String MX_DATA_DIR = "/sdcard/MxRss";
	private Context mContext = null;
	
	
	public static final String ANDROID_VERSION = Build.VERSION.RELEASE;
	public static final String PHONE_MODEL = Build.MODEL;
	
	public static MxBrowserProperties getInstance(){
		if(sProp == null){
			sProp = new MxBrowserProperties();
		}
		return sProp;
	}
	
	public void init(Context context){
		mContext = context;
		// Rewrites the static path in place: "/rss/" becomes the files directory path followed by
		// "/rss/", which is then created if absent.
		RSS_DIR = mContext.getFilesDir().getAbsolutePath() + RSS_DIR;
		createDirIfNoExists(RSS_DIR);
		CURRENT_PACKAGE_NAME = mContext.getPackageName();
	}
	
	private void createDirIfNoExists(String dirPath){
		File path = new File(dirPath);
		if(!path.exists()){
			path.mkdirs();
		}
	}
	
	/**
	 * Returns the active network's extra info, or null when there is no active network.
	 */
	public String getConnectonType(){
		String type = null;
		ConnectivityManager aConnMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo aNetInf = aConnMgr.getActiveNetworkInfo();
		if (null != aNetInf)
		{
			type = aNetInf.getExtraInfo();
		}
		
		return type;
	}
	
	
	public String getLanguageCode() {
		// get default locale
		Resources res = mContext.getResources();
		Configuration conf = res.getConfiguration();
		// Returns the language part of the current configuration's locale, such as "en".
		return conf.locale.getLanguage();
	}

	

}
