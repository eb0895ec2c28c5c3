/*
 * Application subclass that installs MultiDex, starts AppsFlyer tracking at process start and
 * keeps process-wide holders: a static Context, a static camera image, a browser capture bitmap, a
 * security profile parser and a SharedPreferences for the SQLite password. Other code reaches them
 * through the static getters or through the application object; each holder is a plain field with
 * no synchronization, and each getter returns null until its setter has run.
 */
package com.zenlabex.jp.sbrowser4android.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import androidx.multidex.MultiDex;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnSecurityProfileParser;

/**
 *
 * Android.Application置き換え用クラス
 *
 */
public class SdeDataApplication extends Application
{
	private final String TAG = SdeDataApplication.class.getSimpleName();

	/** AppsFlyerの計測用DevKey */
	private static final String afDevKey = "YOUR_APPSFLYER_DEV_KEY";

	/** アプリケーションのコンテキスト */
	private static Context sContext;
	
	/** カメラで撮影した画像 */
	private static SdeCameraImageData _imageData = null;

	private Bitmap _browserCaptureData;

	/** セキュリティプロファイルのパーサー */
	private SdeCmnSecurityProfileParser mSecurityProfileParser = null;
	
	private SharedPreferences sqlitePasswordPreference = null;
	
	public SharedPreferences getSqlitePasswordPreference() {
		return sqlitePasswordPreference;
	}

	public void setSqlitePasswordPreference(SharedPreferences sqlitePasswordPreference) {
		this.sqlitePasswordPreference = sqlitePasswordPreference;
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs in attachBaseContext, before onCreate, so secondary dex files are loaded before the
		// rest of the app code runs.
		MultiDex.install(this);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
				


		// AppsFlyerクラスの取得
		final AppsFlyerConversionListener conversionListener = null;
		AppsFlyerLib appsflyer = AppsFlyerLib.getInstance();
		appsflyer.setDebugLog(true);
		// init is given a null conversion listener, then start begins tracking for this
		// application.
		appsflyer.init(afDevKey, conversionListener, this);
		appsflyer.start(this);

		// Assigned after AppsFlyer starts; getContext returns null until this line runs.
		sContext = this;
				
		return;
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	/**
	 * @param securityProfileParser セキュリティプロファイルのパーサー
	 */
	public void setSecurityProfileParser(SdeCmnSecurityProfileParser securityProfileParser) {
		this.mSecurityProfileParser = securityProfileParser;
	}
	
	/**
	 * @return セキュリティプロファイルのパーサー
	 */
	public SdeCmnSecurityProfileParser getSecurityProfileParser() {
		return this.mSecurityProfileParser;
	}

	/**
	 *  @return ContextをstaticなContextとして返す
	 */
	public static Context getContext()
	{
		// Returns the application instance itself, stored in onCreate.
		return sContext;
	}
	
	/** イメージデータをクラス変数にセット */
	public static void setImageData(SdeCameraImageData imageData) {
		_imageData = imageData;
	}
	
	/** クラス変数からイメージデータを取得 */
	public static SdeCameraImageData getImageData() {
		return _imageData;
	}
	
	/** クラス変数からイメージデータをクリア */
	public static void clearImageData() {
		// Static, so the image stays available across activities until cleared here.
		_imageData = null;
	}

	/**
	 *  ブラウザ画面キャプチャビットマップをインスタンス変数にセットする
	 */
	public void setbrowserCaptureData(Bitmap data) {
		_browserCaptureData = data;
	}

	/**
	 * ブラウザ画面キャプチャビットマップをインスタンス変数から取得
	 */
	public Bitmap getbrowserCaptureData() {
		return _browserCaptureData;
	}

	/**
	 *  インスタンス変数からブラウザ画面キャプチャビットマップデータをクリア
	 */
	public void clearbrowserCaptureData() {
		// Frees the bitmap's pixel memory before dropping the reference; the field must have been
		// set before this is called.
		_browserCaptureData.recycle();
		_browserCaptureData = null;
	}
}
