/*
 * Singleton that passes offline-file update work between an SdeMDMAgent and the app's web views.
 * setSdeCntlActivity keeps one main activity and one popup activity. fileUpdateNotify runs the
 * ready JavaScript function in every web view of both. checkFileUpdate and requestFileUpdate call
 * the agent and turn its outcome into status codes. sdeMDMAgent must be assigned before either of
 * them is called, or the exception path reports failure.
 */
package com.zenlabex.jp.sbrowser4android.mdm;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlActivity;
import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlPopupActivityPub;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiUtility;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import java.util.HashMap;
import java.util.List;

/**
 * <b>【概要】</b><br>
 * MDM(File)インターフェイスの処理を行う<br>
 * Singleton クラス<br>
 * <p>
 * </p>
 */ 
public final class SdeMDMFile {
	
	/** この Singletonクラスの唯一のインスタンス */
	private final static SdeMDMFile mInstance = new SdeMDMFile();	
	/** クラス名 */
	private final String TAG = getClass().getSimpleName();
	
	/** MDM Fileエージェント */
	public static SdeMDMAgent sdeMDMAgent = null;

	
	/** Javaスクリプトの関数名：MDM File準備完了通知 */
	private final String FUNCTION_MDM_FILE_ON_READY = "sde.smt.local.SDKMDMOnReady";
	
	/**
	 * A popup activity fills only the popup slot. Any other activity becomes the main one and also
	 * clears the popup slot, so registering a main activity again drops a popup kept earlier.
	 */
	public static void setSdeCntlActivity(SdeCntlActivity sdeCntlActivity){
		// Java Script実行前に全てのwebViewを取得したいため
		// Activityを保持しておく
		// 通知の.js実行の為Activityを保持する
		if( sdeCntlActivity instanceof SdeCntlPopupActivityPub ){
			mPopupSdeCntlActivity = sdeCntlActivity;
		}else{
			mPopupSdeCntlActivity = null;
			mSdeCntlActivity = sdeCntlActivity;
		}
	}
	
	/**
	 * ポップアップAcitivityをクリアする。
	 */
	public static void clearPopupSdeCntlActivity(){
		// After this call, fileUpdateNotify reaches only the main activity's web views.
		mPopupSdeCntlActivity = null;
	}
	
	/** SdeCntlActivity */
	private static SdeCntlActivity mSdeCntlActivity = null;
	/** ポップアップSdeCntlActivity */
	private static SdeCntlActivity mPopupSdeCntlActivity = null;
	/**
	 * プライベートコンストラクタ。<br>
	 * <p>
	 * Singletonクラスなので外部instanceから呼べないようにする。
	 * </p>
	 */
	private SdeMDMFile() {
	}
	
	/**
	 * インスタンスの取得。<br>
	 * <p>
	 * </p>
	 */
	public static SdeMDMFile getInstance() {
		return mInstance;
	}
	
	
	/**
	 * ofFIleの更新をhtmlに通知する
	 */
	public void fileUpdateNotify() {
		SdeCmnLogTrace.d(TAG, "fileUpdateNotify#IN");
		
		if ( mSdeCntlActivity != null ){
			// Every widget-list entry is cast to SdeUiWidgetWebView, and null entries are skipped.
			List WebViewList = (mSdeCntlActivity.mWidgetManager.getWidgetList());
			for (int i=0;i<WebViewList.size();i++) {
				SdeUiWidgetWebView csdeUiWidgetWebView = (SdeUiWidgetWebView) WebViewList.get(i);
				if (csdeUiWidgetWebView != null) {
					csdeUiWidgetWebView.doJavaScript(FUNCTION_MDM_FILE_ON_READY, true);
				}
			}
		}
		//ポップアップが存在していたら、ポップアップに通知
		if( mPopupSdeCntlActivity != null ){
			// The popup's web views get the same JavaScript call, so both the main window and the
			// popup learn of the update.
			List WebViewList = (mPopupSdeCntlActivity.mWidgetManager.getWidgetList());
			for (int i=0;i<WebViewList.size();i++) {
				SdeUiWidgetWebView csdeUiWidgetWebView = (SdeUiWidgetWebView) WebViewList.get(i);
				if (csdeUiWidgetWebView != null) {
					csdeUiWidgetWebView.doJavaScript(FUNCTION_MDM_FILE_ON_READY, true);
				}
			}
		}
				
		SdeCmnLogTrace.d(TAG, "fileUpdateNotify#OUT");	
	}
	
	/**
	 * offFileの更新情報をSdkに通知する
	 */
	public String checkFileUpdate() {
		SdeCmnLogTrace.d(TAG, "checkFileUpdate#IN");
		String values[] = {"1", "1"};						// result, existds
		String keys[] = {"result", "exists"};
		
		try
		{
			// The exists field has the opposite sense to the boolean. A true result from
			// checkUpdate gives exists "0", and false gives "1". In both cases result is "0".
			if(sdeMDMAgent.checkUpdate()){
				values[0] = "0";
				values[1] = "0";
			}else{
				values[0] = "0";
				values[1] = "1";
			}
		} catch (Exception e) {
			// Any exception, including an unassigned agent, reports result "1" and exists "1".
			values[0] = "1";
			values[1] = "1";

			SdeCmnLogTrace.w(TAG, "checkFileUpdate# Fail To Exec checkUpdate()", e);
		}
				
		String result = SdeUiUtility.ChangeStringArrayToHash(keys, values);
		SdeCmnLogTrace.d(TAG, "checkFileUpdate#OUT");	
		return result;
	}
	
	/**
	 * ofFIleの更新依頼をMdmに通知
	 */
	public int requestFileUpdate(){
		SdeCmnLogTrace.d(TAG, "requestFileUpdate#IN");
		int rtn = 0;
		
		try {
			// The update info from the agent is passed unchanged to requestUpdate, and its int is
			// returned as it stands. 0 is only the starting value, and 1 marks an exception.
			List<HashMap<String, String>>  downloadInfo = sdeMDMAgent.getUpdateInfo();
			rtn = sdeMDMAgent.requestUpdate(downloadInfo);
		} catch (Exception e) {
			rtn = 1;
			SdeCmnLogTrace.w(TAG, "checkFileUpdate# Fail To Exec requestFileUpdate()", e);
		}
		SdeCmnLogTrace.d(TAG, "requestFileUpdate#OUT");	
		return rtn;
	}
	
	
}
