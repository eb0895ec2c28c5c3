/*
 * Saves a file requested by a widget web view into the app's files directory and then hands it to
 * SdeAcFileOpener, either by streaming it through SdeUiContentsDownloader behind a progress dialog
 * or by decoding a base64 data blob in one step. startDownloadAndViewer and
 * saveBase64StringToBinary fill the shared fields (generated name, request name, mime type, owning
 * web view). The downloader calls back into onProgress and onFinish, which read those fields to
 * record the file in SdeUiSharedData and open it. When the work ends, the widget is closed if it
 * never showed a page. A static routine also wipes the app data directory except for a fixed keep
 * list.
 */
package com.zenlabex.jp.sbrowser4android.ui.parts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnDialog;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlTopActivity;
import com.zenlabex.jp.sbrowser4android.receiver.SecurityProfileReceiver;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiSharedData;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiUtility;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;
import com.zenlabex.jp.sde4sd.commons.aplcooperation.SdeAcFileOpener;
import com.zenlabex.jp.sde4sd.commons.aplcooperation.SdeAcResult;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * ダウンロードファイル表示ビューのクラス
 */
public class SdeUiDownloadFileView implements SdeUiContentsDownloader.OnDownloadEventListener {

	private final static String TAG = "SdeUiDownloadFileView";
	
	/**
	 * Created only by showDownloadingDialog; onFinish dismisses it with no null check, so a stream
	 * download must begin through startDownloadAndViewer, which shows the dialog before the
	 * download starts.
	 */
	private ProgressDialog mDownloadingProgress = null;
	private SdeCntlTopActivity mActivity = null;
	/**
	 * The generated on-disk name (file_ plus timestamp plus extension); mDownloadOriginalFileName
	 * keeps the name from the request, and both are recorded together after a successful save.
	 */
	private String mDownloadFileName = null;
	private String mMimeType = null;
	private String mDownloadOriginalFileName = null;
	private SdeUiWidgetWebView mWidgetWebView = null;
	
	/**
	 * コンストラクタ<br>
	 * 
	 * @param activity 本クラスを生成したActivityクラス
	 */
	public SdeUiDownloadFileView(SdeCntlTopActivity activity) {
		mActivity = activity;
	}
	
	/**
	 * Downloadを開始するメソッド<br>
	 * 
	 * @param widgetWebView 本クラスを生成したSdeUiWidgetWebViewクラス
	 * @param downMap ダウンロードのパラメータ
	 */
	public final boolean startDownloadAndViewer(SdeUiWidgetWebView widgetWebView, HashMap<String, String> downMap) {
		
		SdeCmnLogTrace.d(TAG, "startDownloadAndViewer#IN");
		
		// Only "url" and "filename" are checked here; a missing or non-numeric "filesize"
		// is caught when it is parsed below and also returns false.
		if ( !SdeUiUtility.checkParameter(downMap, "url", "filename") ) {
			SdeCmnLogTrace.e(TAG, "setUrl#OUT Invalid parameters" );
			return false;
		}
		
		String url = downMap.get("url");
		// The disk name is built from the request name's extension only, so directory parts of the
		// request name never reach the save path.
		mDownloadFileName = createDownFileName(downMap.get("filename"));
		mDownloadOriginalFileName = downMap.get("filename");
		String path = createSaveDownFilePath(mDownloadFileName, mActivity);
		int size;
		try {
			size = Integer.parseInt(downMap.get("filesize"));
		} catch (NumberFormatException e) {
			SdeCmnLogTrace.e(TAG, "startDownloadAndViewer#OUT Invalid filesize", e);
			return false;
		}
		mMimeType = downMap.get("mimetype");
		

		final SdeUiContentsDownloader contentsDownloader = new SdeUiContentsDownloader(url, path, widgetWebView, size, mActivity);
		// The dialog must exist before doDownload runs, because onProgress and onFinish write to
		// mDownloadingProgress.
		showDownloadingDialog(contentsDownloader, widgetWebView, mActivity);
		
		
		contentsDownloader.setOnDownloadEventListener(this);
		contentsDownloader.doDownload();
	    
		// Assigned after doDownload returns, but the cancel button and onFinish read it later when
		// they call closeEmptyWidgetWebView.
		mWidgetWebView = widgetWebView;

		String pageUrl = widgetWebView.getUrl();
		String title = SdeUiCustomEditText.getTitle();

		// A web view with no page URL or no title is treated as empty and made transparent while
		// the download runs.
		if (pageUrl == null || title == null) {
			mWidgetWebView.setBackgroundColor(Color.TRANSPARENT);
		}

		SdeCmnLogTrace.d(TAG, "startDownloadAndViewer#OUT");
		
		return true;
	}

	/**
	 * Base64方式で取得したファイルのURLを取得し、該当ファイル格納場所に保存するメソッド<br>
	 * 
	 * @param widgetWebView 本クラスを生成したSdeUiWidgetWebViewクラス
	 * @param downMap ダウンロードのパラメータ
	 * 
	 * @return 成功時:true 失敗時:false
	 */
	public final boolean saveBase64StringToBinary(SdeUiWidgetWebView widgetWebView, HashMap<String, String> downMap){
		
		SdeCmnLogTrace.d(TAG, "saveBase64StringToBinary#IN");
		
		// As in startDownloadAndViewer, only "url" and "filename" are checked; a missing
		// "base64blob" makes replaceFirst throw, which the catch below turns into false.
		if ( !SdeUiUtility.checkParameter(downMap, "url", "filename") ) {
			SdeCmnLogTrace.e(TAG, "setUrl#OUT Invalid parameters" );
			return false;
		}
		
		mWidgetWebView = widgetWebView;
		
		mMimeType = downMap.get("mimetype");
		mDownloadFileName = createDownFileName(downMap.get("filename"));
		mDownloadOriginalFileName = downMap.get("filename");
		String path = createSaveDownFilePath(mDownloadFileName, mActivity);

		FileOutputStream fos = null;
		try {
			String base64str = downMap.get("base64blob");
			// Strips a leading data URL header that matches the given mime type; for "image/png"
			// the prefix "data:image/png;base64," is removed, and Pattern.quote keeps characters
			// such as '+' in the type literal.
			base64str = base64str.replaceFirst("^" + Pattern.quote("data:" + mMimeType + ";base64,"), "");

			byte[] byeCodeData = Base64.decode(base64str, Base64.DEFAULT);
			
			// Append is false, so an existing file with the same generated name is overwritten.
			fos = new FileOutputStream(path, false);
	        fos.write(byeCodeData);
	        fos.flush();
			
	        //ファイルダウンロード情報を、共通情報ファイルに保存する
	        SdeUiSharedData.addDlFileMngInfo(mActivity, mDownloadFileName, mDownloadOriginalFileName, mMimeType);

	        // Rebuilds the same path that createSaveDownFilePath returned, so the file just
	        // written is the one opened.
	        SdeAcResult resultInfo = SdeAcFileOpener.openFile(
					mActivity, new File(mActivity.getFilesDir() + File.separator + mDownloadFileName), mMimeType, mActivity.getmSecurityProfileParser().getAcDirectiveList());
			if (resultInfo != SdeAcResult.SUCCESS) showFileOpenErrorDialog(resultInfo);
			
		} catch (Exception e) {
			SdeCmnLogTrace.e(TAG, "saveBase64StringToBinary# Exception", e);
			return false;
		} finally {
			if (fos!=null) {
				try {
					fos.close();
				} catch (Exception e) {
					SdeCmnLogTrace.e(TAG, "saveBase64StringToBinary# Exception", e);
				}
			}
		}

		SdeCmnLogTrace.d(TAG, "saveBase64StringToBinary#OUT");

		return true;
	}
	
	/**
	 * ダウンロードダイアログを表示する<br>
	 */
	public final void showDownloadingDialog(SdeUiContentsDownloader contentsDownloader, SdeUiWidgetWebView widgetWebView, SdeCntlTopActivity activity){
		
		SdeCmnLogTrace.d(TAG, "showDownloadingDialog#IN");
				
		// A new dialog replaces the field on each call; the downloader reports progress only to
		// the instance held here.
		mDownloadingProgress = new ProgressDialog(activity);
		
	    mDownloadingProgress.setTitle(R.string.conf);
	    mDownloadingProgress.setMessage(activity.getResources().getString(R.string.msg_download_file));
	    mDownloadingProgress.setIndeterminate(false);
	    mDownloadingProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    mDownloadingProgress.setMax(100);
		// Back and outside taps cannot close the dialog, so the cancel button is the only way to
		// stop the download from the user side.
		mDownloadingProgress.setCancelable(false);
		
		
        // The listener here only logs; the button is registered so that it exists, and its real
        // click behaviour is replaced in onShow.
        mDownloadingProgress.setButton(ProgressDialog.BUTTON_NEGATIVE,
        		activity.getResources().getString(R.string.cancel),
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                SdeCmnLogTrace.d(TAG, "OnClickListener cancel");
		            }
		        });

        mDownloadingProgress.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton only returns the button once the dialog has been shown, which is why
                // the handler is attached in the show listener.
                Button cancelButton = ((ProgressDialog)dialog)
                        .getButton(DialogInterface.BUTTON_NEGATIVE);

                // A View click listener replaces the dialog's own one, so dismissal happens only
                // through the steps below, after the downloader is cancelled.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        SdeCmnLogTrace.d(TAG, "OnShowListener cancel");
                		contentsDownloader.cancel();
                		mDownloadingProgress.dismiss();
                		Toast.makeText(mActivity, R.string.warning_msg_cancel_download_file, Toast.LENGTH_LONG).show();
                		closeEmptyWidgetWebView(mWidgetWebView);
                    }
                });
            }
        });
        
        mDownloadingProgress.show();

        SdeCmnLogTrace.d(TAG, "showDownloadingDialog#OUT");
        
	}
	
	/**
	 * 削除対象外のファイルを除き、アプリのデータファイルを削除する<br>
	 */
	public static void deleteAllDownloadFile(Context context) {
		// The parent of the files directory is the app's data directory, so the whole app data
		// tree is walked.
		File root = new File(context.getFilesDir().getParent() + File.separator);
		cleanDownloadFileRecursive(context, root);

		SdeCmnLogTrace.i(TAG, "All data has been deleted successfully");	
	}
	
	
	/**
	 * Downloadするファイル名を生成するメソッド<br>
	 * 
	 * @return 生成されたファイル名
	 */
	private String createDownFileName(String originalFileName) {

		String extension = null;
		if (originalFileName != null) {
			// getName drops any leading path; for "a/report.tar.gz" the base is "report.tar.gz"
			// and the extension becomes "gz".
			String baseName = new File(originalFileName).getName();
			int index = baseName.lastIndexOf(".");
			if (index != -1) {
				index++;
				extension = baseName.substring(index);
			}
		}

		// A name with no dot, a trailing dot, or an extension holding a slash or backslash gets
		// "dat"; for example "a.b\c" yields extension "b\c" and is replaced.
		if (extension == null || extension.isEmpty() || extension.indexOf('/') != -1
				|| extension.indexOf('\\') != -1 || extension.indexOf(File.separatorChar) != -1) {
			extension = "dat";
		}
		
		//yyyyMMddkkmmss
		Calendar calendarNow = Calendar.getInstance();
		// kk is hour 1 to 24; names differ only by the second, so two names made in the same
		// second are identical.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");
		String strDateTime = sdf.format(calendarNow.getTime());

		String fileName = "file_" + strDateTime + "." + extension;

		return fileName;
	}

	/**
	 * ダウンロードの途中経過を表示する<br>
	 * 
	 * @param progress ダウンロードした量
	 * @param max サイズ
	 */
	public void onProgress(final int progress, final int maxSize) {
		// サイズが不明の場合は完了扱いで表示する
		int max;
		int downloaded_size;

		// A negative total means the size is unknown; the bar is shown as 100 of 100 instead of a
		// partial value.
		if (maxSize < 0) {
			max = 100;
			downloaded_size = 100;
		}
		else {
			max = maxSize;
			downloaded_size = progress;
		}

		// Progress may arrive before or after the dialog exists, so updates are dropped while it
		// is null.
		if (mDownloadingProgress != null) {
			mDownloadingProgress.setMax(max);
			mDownloadingProgress.setProgress(downloaded_size);
		}
	}

	/**
	 * ダウンロード完了時の表示をする<br>
	 * 
	 * @param isSuccess ダウンロードが成功したか失敗したか
	 * @param isCancel ダウンロードがキャンセルされたか
	 */
	public final void onFinish(boolean isSuccess, boolean isCancel) {
		// Success dismisses the dialog, records the file and opens it; a failure that was not a
		// cancel dismisses it and shows an alert; a cancel does nothing here because the cancel
		// button already dismissed the dialog.
		if (isSuccess) {
			mDownloadingProgress.dismiss();

			//ファイルダウンロード情報を、共通情報ファイルに保存する
			SdeUiSharedData
					.addDlFileMngInfo(mActivity, mDownloadFileName, mDownloadOriginalFileName, mMimeType);

			SdeAcResult resultInfo = SdeAcFileOpener.openFile(
					mActivity, new File(mActivity.getFilesDir() + File.separator + mDownloadFileName), mMimeType, mActivity.getmSecurityProfileParser().getAcDirectiveList());
			if (resultInfo != SdeAcResult.SUCCESS) showFileOpenErrorDialog(resultInfo);

		} else if (isCancel != true) {
			mDownloadingProgress.dismiss();
			//error message
			SdeCmnDialog.showAlertDialog(mActivity, R.string.error, R.string.error_msg_fail_download_file);
		}

		// Runs for every outcome, so a widget opened only to trigger the download is closed once
		// it ends.
		closeEmptyWidgetWebView(mWidgetWebView);

	}

	/**
	 * 保存先のファイル名を生成するメソッド<br>
	 * 
	 * @param fileName ダウンロード時のファイル名
	 * @param activity Activityクラス
	 * 
	 * @return 保存先のファイル名
	 */
	private String createSaveDownFilePath(String fileName, SdeCntlTopActivity activity) {

		String filePath = null;

		// Returns null for an empty name; createDownFileName never returns an empty name, so both
		// callers get a path.
		if (fileName.length() > 0) {
			filePath = activity.getFilesDir() + File.separator + fileName;
		}

		return filePath;

	}
	
	/**
	 * フォルダを再帰的に削除するメソッド<br>
	 * 
	 * @param root 探索しているフォルダのファイル
	 */
	private static void cleanDownloadFileRecursive(Context context, File root) {
		
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "root = " + root.getPath());

		// Returns quietly for a missing path, which also covers entries removed while the walk is
		// in progress.
		if (root == null || !root.exists()) {
			return;
		}

		if (root.isFile()) {
			// The keep list is rebuilt for each file, so the daily log names follow the current
			// date.
			List<String> logList = makeNotDeletedLogList(context);
			// Deletes a file only if its full path matches none of the preserved entries:
			// third-party library prefs, the database, kept logs, the bookmark and security
			// profile files, and several named prefs and web view files.
			if (
			// ここから↓をFirebase関連
					!root.getPath().equals(context.getFilesDir().getParent() + File.separatorChar
							+ "shared_prefs" + File.separatorChar + "com.google.android.gms.appid.xml")
					&& !root.getPath().equals(context.getFilesDir().getParent() + File.separatorChar
							+ "shared_prefs" + File.separatorChar + "FirebaseAppHeartBeat.xml")
					&& !root.getPath().equals(context.getFilesDir().getParent() + File.separatorChar
							+ "shared_prefs" + File.separatorChar + "com.google.android.gms.measurement.prefs.xml")
					&& !root.getPath()
							.equals(context.getFilesDir().getParent() + File.separatorChar + "no_backup"
									+ File.separatorChar + "com.google.android.gms.appid-no-backup")
					//ここまで↑をFirebase関連
					&& !root.getPath().equals(context.getFilesDir().getParent() + File.separatorChar + "databases" + File.separatorChar + "sdesqlcipher.db")
					&& !logList.contains(root.getPath())
			        && !root.getPath().equals(SdeUiSharedData.getBookmarkPreferencesFilePath(context))
					&& !root.getPath().equals(SecurityProfileReceiver.getSecurityProfilePath(context))
					&& !root.getPath().equals(context.getFilesDir().getParent() + File.separatorChar + "shared_prefs" + File.separatorChar + "device_state.xml")
					&& !root.getPath().equals(context.getFilesDir().getParent() + File.separatorChar + "shared_prefs" + File.separatorChar + "offline_contents_version.xml")
	                && !root.getPath().equals(context.getFilesDir().getParent() + File.separatorChar + "shared_prefs" + File.separatorChar + "token.xml")
				    && !root.getPath().equals(context.getFilesDir().getParent() + File.separatorChar + "shared_prefs" + File.separatorChar + "blockList.xml")
				    && !root.getPath().equals(context.getFilesDir().getParent() + File.separatorChar + "shared_prefs" + File.separatorChar + "ssidList.xml")
					&& !root.getPath().equals(context.getFilesDir().getParent() + File.separatorChar + "app_webview" + File.separatorChar + "webview_data.lock")
					&& !root.getPath().equals(context.getFilesDir().getParent() + File.separatorChar + "app_webview" + File.separatorChar + "variations_stamp")
					&& !root.getPath().equals(context.getFilesDir().getParent() + File.separatorChar + "shared_prefs" + File.separatorChar + "sqlitePassword.xml")
					&& !root.getPath().equals(context.getFilesDir().getParent() + File.separatorChar + "shared_prefs" + File.separatorChar + "databaseInformation.xml")
					) {
				
				if (!root.exists()) {
				 // 存在チェック

				} else
				if (!root.delete()) {
				 //　削除に失敗したら
					root.deleteOnExit();
				}
			}

		} else {

			File[] files = root.listFiles();

			if(files == null) {
				// ファイルがない場合
			} else {
				for (int i = 0; i < files.length; ++i) {
					// indelibleフォルダの場合は削除を省略する
					if (!root.getPath().equals(context.getFilesDir().getParent() + File.separatorChar + "files" + File.separatorChar + "indelible")) {
						cleanDownloadFileRecursive(context, files[i]);
					}
				}
			}

			// The directory itself is deleted after its children; a directory still holding kept
			// files is not empty, its delete fails, and it falls back to deleteOnExit.
			if (!root.getPath().equals(context.getFilesDir().getParent() + File.separatorChar + "files" + File.separatorChar + "indelible")) {
				if (!root.exists()) {
					// 存在チェック

				} else if (!root.delete()) {
					//　削除に失敗したら
					root.deleteOnExit();
				}
			}
		}
	}
	
	/**
	 * Closes the widget only when its URL or the shared title is null; a widget with a parent is
	 * closed through the two-argument form, otherwise on its own.
	 */
	public static void closeEmptyWidgetWebView(SdeUiWidgetWebView widgetView) {
		if (widgetView == null) return;
		String url = widgetView.getUrl();
		String title = SdeUiCustomEditText.getTitle();

		// url/title両方のnullチェック
		if (url == null || title == null) {
			// 対象Viewの親Viewを取得する
			SdeUiWidgetWebView parentView = widgetView.getParentWebView();

			// 親Viewの有無判定
			if (parentView != null) {
				// 指定された子が本メソッドを呼び出すWebView
				widgetView.mActivity.closeTabWidget(widgetView, parentView);
			} else {
				// 兄弟
				widgetView.mActivity.closeTabWidget(widgetView);
			}
		}
	}

	/**
	 * Defaults to a generic error; a missing handler app and a restricted file get notice titles
	 * with their own messages.
	 */
	private void showFileOpenErrorDialog(SdeAcResult resultInfo) {
		int title = R.string.error;
		int message = R.string.error_msg_cannot_file_open;

		if (resultInfo == SdeAcResult.NOT_FOUND_APL) {
			title = R.string.notice;
			message = R.string.error_msg_not_found_open_apl;
		}else if (resultInfo == SdeAcResult.OPEN_RESTRICTED_FILE) {
			title = R.string.notice;
			message = R.string.error_msg_open_restricted_file;
		}
		SdeCmnDialog.showAlertDialog(mActivity, title, message);
	}
	
	/**
	 * SDEが作成するが削除しないログのファイルパスリストを作成するメソッド<br>
	 * 
	 * @param context Contextクラス
	 * 
	 * @return ファイルパスリスト
	 * 
	 */
	private static List<String> makeNotDeletedLogList(Context context) {
		List<String> logList = new ArrayList<>();
		// These four level logs are always kept, while daily logs are kept only for today and
		// yesterday.
		String[] logSuffixes = {"sde_log_level_d.txt", "sde_log_level_i.txt", "sde_log_level_w.txt", "sde_log_level_e.txt"};
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String todayOutput = sdf.format(calendar.getTime()) + ".txt";
		// Calendar.add rolls over month and year edges, so on the first of a month the previous
		// day is the last day of the month before.
		calendar.add(Calendar.DATE, -1);
		String yesterdayOutput = sdf.format(calendar.getTime()) + ".txt";
		String fPath = context.getFilesDir().getParent() + File.separatorChar + "files" + File.separatorChar;
		
		for (int i = 0; i < 4; i++) {
			String output = fPath + logSuffixes[i];
			logList.add(output);
		}

		String oneDayLogPath = fPath + "logs" + File.separatorChar;
		logList.add(oneDayLogPath + todayOutput);
		logList.add(oneDayLogPath + yesterdayOutput);
		return logList;
	}
}
