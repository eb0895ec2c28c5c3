/*
 * Writes operation-history log lines to files on external storage. The public entry points
 * (outputOperation, transition, tapBtn) read the operation-log settings from SdeCmnLogParser and
 * return early when logging is off. Otherwise they set the output directory, build a
 * space-separated line in the configured field order, and queue it to one background
 * HandlerThread. That thread's handler picks a file name for the current time window, lets
 * SdeCmnLogRotate rotate it, and appends the line. outputDir and the permission flag are shared
 * static state set by setFileOutput, which must run before a queued line is written because
 * getLogFile reads outputDir.
 */
package com.zenlabex.jp.sbrowser4android.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class SdeCmnLogOperation {
	
	/** 操作ログ出力先ディレクトリ */
	private static String outputDir;
	
	/**
	 * Path chosen for the current write; it is recomputed on every writeLog call and passed to the
	 * error manager when a write fails.
	 */
	private static String mLogFile;
	
	/**
	 * A fresh writer is opened for each line, then closed and nulled in the finally block, so no
	 * file handle stays open between messages.
	 */
	private static BufferedWriter mWriter;
	
	/** 操作ログフォーマット DATE */
	public static final String DATE= "DATE";
	/** 操作ログフォーマット KIND */
	public static final String KIND= "KIND";
	/** 操作ログフォーマット PROCESS_ID */
	public static final String PROCESS_ID= "PROCESS_ID";
	/** 操作ログフォーマット CONTENTS_ID */
	public static final String CONTENTS_ID= "CONTENTS_ID";
	/** 操作ログフォーマット VERSION */
	public static final String VERSION= "VERSION";
	/** 操作ログフォーマット DEVICE_ID */
	public static final String DEVICE_ID= "DEVICE_ID";
	/** 操作ログフォーマット LOCATION */
	public static final String LOCATION= "LOCATION";
	/** 操作ログフォーマット USER */
	public static final String USER= "USER";
	/** 操作ログフォーマット MACHINE_NAME */
	public static final String MACHINE_NAME= "MACHINE_NAME";
	/** 操作ログフォーマット DATA */
	public static final String DATA= "DATA";
	
	/** ログ区切り文字(半角スペース) */
	private static final String LOG_SEPARATOR = " ";
	
	/** 操作履歴ログKIND(コンテンツ操作) */
	private static final String KIND_CO = "CO";
	
	/** 操作履歴ログKIND(Security Browser4Android内操作) */
	private static final String KIND_SB = "SB";
	
	/** 時間編集フォーマット */
	private static final String TIME_FORMAT = "yyyyMMddHH";
	
	/** ログ時間編集フォーマット */
	private static final String TIME_FORMAT_LOG = "[yyyy/MM/dd_HH:mm:ss.SSS]";
	
	/**
	 * Makes file selection, rotation and append one step, so concurrent writes cannot interleave
	 * with a rotation.
	 */
	private static final Object lock = new Object();
	
	private static final String LOG_SUB_DIR = "OperationTran";
	
	private static String TAG = "SdeCmnLogOperation";
	
	/**
	 * Also names the background thread; the static initialisers run in order, so the thread takes
	 * this value when the class loads.
	 */
	private static String mTAG = "SBrowser4Android";

	/** ログハンドラー */
	private static LogMessageHandler mHandler = null;
	
	/** File nor allowed to write */
	private static boolean notHaveStoragePermission = false;
	
	/** ログスレッド */
	private static HandlerThread mHandlerThread = new HandlerThread(mTAG);
	
	/** ログメッセージキー(SD) */
	private final static String LOG_MESSAGE_NAME = "log_msg";

	/**
	 * Because the HandlerThread is already built with the old name, this changes only the tag used
	 * by Log.e in writeLog's error paths.
	 */
	public static void setTAG(String tag) {
		SdeCmnLogOperation.mTAG = tag;
	}

	/**
	 * 引数のkindの操作履歴ログを出力する。
	 * 
	 * @param[in] aContext Context
	 * @return 結果 true(ログ出力):成功 false(ログ出力しない):成功
	 */
	public static boolean outputOperation(Context aContext, String aData, String aContentsId, String aVersion) {

		//動作ログ設定情報取得
		SdeLogInfo logInfo = SdeCmnLogParser.getOperationLogInfo();
		
		//ファイル出力可否判定
		if (!logInfo.isLosOutput) {
			// False means logging is disabled; true means the line was queued, not that it reached
			// the file.
			return false;
		}
		
		//ファイル出力先設定
		SdeCmnLogOperation.setFileOutput(aContext);
		
		// The caller's aVersion is passed in the parameter that logMsg writes into the USER field.
		String log = logMsg(aContext, logInfo.format, KIND_CO, aContentsId, aVersion, aData);
		
		outputLog(log);
		
		return true;
	}

	/**
	 * Security Browser4Android内遷移を実施した場合に操作履歴ログを出力する。
	 * 
	 * @param[in] aContext Context
	 * @param[in] aData ログ出力データ
	 */
	public static void transition(Context aContext, String aData) {

		//動作ログ設定情報取得
		SdeLogInfo logInfo = SdeCmnLogParser.getOperationLogInfo();
		
		//ファイル出力可否判定
		if (!logInfo.isLosOutput) {
			return;
		}
		
		//遷移出力可否判定
		if (logInfo.transition != 1) {
			// Transitions are logged only when the setting is exactly 1; any other value
			// suppresses them.
			return;
		}
		
		//ファイル出力先設定
		SdeCmnLogOperation.setFileOutput(aContext);
		
		// "-" here ends up as "-" in the CONTENTS_ID field, and "user" fills the USER field.
		String log = logMsg(aContext, logInfo.format, KIND_SB, "-", "user", aData);
		
		outputLog(log);
		
	}

	/**
	 * ボタン操作を行った場合に、操作履歴ログを出力する。
	 * 
	 * @param[in] aContext Context
	 * @param[in] aData ログ出力データ
	 */
	public static void tapBtn(Context aContext, String aData) {

		//動作ログ設定情報取得
		SdeLogInfo logInfo = SdeCmnLogParser.getOperationLogInfo();
		
		//ファイル出力可否判定
		if (!logInfo.isLosOutput) {
			return;
		}
		
		//ボタン操作出力可否判定
		if (logInfo.tapBtn != 1) {
			// Button taps follow the same rule as transitions: only the value 1 enables them.
			return;
		}
		
		//ファイル出力先設定
		SdeCmnLogOperation.setFileOutput(aContext);
		
		String log = logMsg(aContext, logInfo.format, KIND_SB, "-", "user", aData);
		
		outputLog(log);
		
	}

	/**
	 * Once the permission check sets the flag, it stays true for the life of the process because
	 * nothing here resets it.
	 */
	private static void setFileOutput(Context aContext) {
		
		//ストレージ書込権限取得
		if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(aContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			//File nor allowed to write.
			notHaveStoragePermission = true;
		}

		// 出力ディレクトリ生成
		String dir = null;
		// From API 29 the app-specific documents directory is used, and no storage permission is
		// needed to write there.
		if (Build.VERSION.SDK_INT >= 29) {
			dir = aContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + "SBrowser";
		} else {
			dir = Environment.getExternalStorageDirectory().getPath() + File.separator + "SBrowser";
		}
				
		File outDir = new File(dir);
		if (!outDir.exists()) {
			// mkdir creates a single level, so the parent is created first for the mkdir of the
			// subdirectory below to succeed; the results are ignored.
			outDir.mkdir();
		}
		
		final String logSubDir = dir + File.separator + LOG_SUB_DIR;
		File outLogDir = new File(logSubDir);
		if (!outLogDir.exists()) {
			outLogDir.mkdir();
		}
		
		//出力ディレクトリ設定
		outputDir = logSubDir;
}
	
	private static void outputLog(String aLogMsg) {
		// The class lock ensures only one caller starts the thread, since calling start twice on a
		// Thread throws IllegalThreadStateException.
		synchronized (SdeCmnLogOperation.class) {
			if (!mHandlerThread.isAlive()) {
				mHandlerThread.start();
				// getLooper blocks until the new thread has prepared its looper.
				Looper looper = mHandlerThread.getLooper();
				if (looper != null) {
					mHandler = new LogMessageHandler(looper);
				} else {
					mHandlerThread.quit();
				}
			}
		}
		LogMsg logMsg = new LogMsg();
		logMsg.setLogString(aLogMsg);
		Bundle bundle = new Bundle();
		bundle.putParcelable(LOG_MESSAGE_NAME, logMsg);
		// The line travels as a Parcelable in a Bundle under LOG_MESSAGE_NAME, which handleMessage
		// reads back.
		Message message = new Message();
		message.setData(bundle);
		mHandler.sendMessage(message);
	}

	/**
	 * All queued lines run on the single looper thread in send order, so lines are written in the
	 * order they were queued.
	 */
	private static class LogMessageHandler extends Handler {
		public LogMessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			LogMsg logMsg = null;
			Bundle data = msg.getData();
			if (data != null) {
				logMsg = (LogMsg) data.getParcelable(LOG_MESSAGE_NAME);
			}
			// Messages without the expected payload are ignored.
			if (logMsg == null) {
				return;
			}
			// ハンドラー単位で排他処理
			synchronized (this) {
				writeLog(logMsg.getLogString());
			}
		}
	}

	private static void writeLog(String aLogMsg) {
		
		//動作ログ設定情報取得
		SdeLogInfo logInfo = SdeCmnLogParser.getOperationLogInfo();
		
		// ストレージ書込権限がない場合は出力しない
		if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 28 && notHaveStoragePermission) {
			// The flag matters only on API 23 to 28: earlier versions grant the permission at
			// install, and 29+ writes to the app directory.
			return;
		}

		synchronized (lock) {
			try {
				mLogFile = getLogFile();
				if (mLogFile != null) {
					File file = new File(mLogFile);
					boolean backUpFlg = false;
					// Size is in kilobytes. With size 100, a backup is flagged once the file
					// exceeds 102400 bytes; a size of 0 or less disables the size check.
					if (logInfo.size > 0 && file.length() > (logInfo.size * 1024)) {
						backUpFlg = true;
					}
					// Rotation runs before the writer opens, so the new line goes into whatever
					// file remains at this path afterwards.
					SdeCmnLogRotate.rotate(mLogFile, logInfo.maxSize, logInfo.savePeriod, backUpFlg);
					
					// The true argument opens in append mode, keeping existing lines.
					mWriter = new BufferedWriter(new FileWriter(mLogFile, true));
					mWriter.write(aLogMsg);
					mWriter.newLine();
					mWriter.flush();
				}
			} catch (Exception e) {
				// ログ出力失敗でアプリ動作停止しないように握りつぶす
				Log.e(mTAG, "write log file failed", e);
				HashMap<String,String> map = new HashMap<>();
				map.put("fileName", mLogFile);
				// The exception is logged and reported with the file name but not rethrown, so the
				// caller's thread keeps running.
				SdeCmnErrorManager.handleError(99, 40, map);
			} finally {
				try {
					if (mWriter != null) {
						mWriter.close();
					}
				} catch (Exception e) {
					// ログ出力失敗でアプリ動作停止しないように握りつぶす
					Log.e(mTAG, "close writer failed", e);
					HashMap<String,String> map = new HashMap<>();
					map.put("fileName", mLogFile);
					SdeCmnErrorManager.handleError(99, 16, map);
				}
				// Clearing the field stops a later pass from closing a writer twice.
				mWriter = null;
			}
		}
	}

	private static String getLogFile() {

		//動作ログ設定情報取得
		SdeLogInfo logInfo = SdeCmnLogParser.getOperationLogInfo();
		
		if (!logInfo.isLosOutput) {
			// A null name makes writeLog skip writing.
			return null;
		}

		//日付作成
		SimpleDateFormat simpleDate = new SimpleDateFormat(TIME_FORMAT);
		Date now = new Date(System.currentTimeMillis());
		
		//開始時刻、終了時刻計算
		String from = null;
		String to = null;
		
		if (logInfo.rotateSpan > 0) {
			//ローテーション間隔が設定されている場合
			Calendar nowCal = Calendar.getInstance();
			nowCal.setTime(now);
			int nowHour = nowCal.get(Calendar.HOUR_OF_DAY);
			// Example with rotateSpan 6 at hour 14: fromHour is 2, so the window runs from hour 12
			// to hour 17. Minutes are not cleared, but the hour-level format drops them.
			int fromHour = nowHour % logInfo.rotateSpan;
			//開始時刻
			nowCal.add(Calendar.HOUR, ( fromHour * -1 ));
			from = simpleDate.format(nowCal.getTime());
			//終了時刻
			nowCal.add(Calendar.HOUR, (logInfo.rotateSpan - 1));
			to = simpleDate.format(nowCal.getTime());

		} else {
			//ローテーション設定未設定（日単位）
			Calendar nowCal = Calendar.getInstance();
			Calendar fromCal = Calendar.getInstance();
			// clear zeroes the time fields so the window starts at hour 00 of today and ends at
			// hour 23.
			fromCal.clear();
			fromCal.set(nowCal.get(Calendar.YEAR),
					nowCal.get(Calendar.MONTH),
					nowCal.get(Calendar.DAY_OF_MONTH));
			//開始時刻
			from = simpleDate.format(fromCal.getTime());
			//終了時刻
			fromCal.add(Calendar.HOUR, 23);
			to = simpleDate.format(fromCal.getTime());

		}
				
		//ファイル名作成
		StringBuilder logfileName = new StringBuilder();
		logfileName.append(outputDir).append(File.separator);
		logfileName.append(logInfo.baseName);
		logfileName.append("_").append(from).append("-").append(to);
		// The result looks like baseName_<from>-<to>_1.extention; the numeric suffix is always 1
		// here.
		logfileName.append("_").append("1").append(".").append(logInfo.extention);

		
		return logfileName.toString();
	}
	
	private static String logMsg(Context aContext, String aFormat, String aKind, String aContentsId, String aVersion, String aData) {
		
		// Format tokens are split on single spaces; any token that matches none of the names below
		// adds nothing.
		String[] contents = aFormat.split(LOG_SEPARATOR);
		StringBuffer logmsg = new StringBuffer();
		for (String str : contents) {
			if (str.equals(DATE)) {
				logmsg.append(logDate() + LOG_SEPARATOR);
			} else if (str.equals(KIND)) {
				logmsg.append(aKind + LOG_SEPARATOR);
			} else if (str.equals(PROCESS_ID)) {
				logmsg.append(logProcessId() + LOG_SEPARATOR);
			} else if (str.equals(CONTENTS_ID)) {
				logmsg.append(logContentsId(aContentsId) + LOG_SEPARATOR);
			} else if (str.equals(VERSION)) {
				logmsg.append(logVersion() + LOG_SEPARATOR);
			} else if (str.equals(DEVICE_ID)) {
				logmsg.append(logDeviceId(aContext) + LOG_SEPARATOR);
			} else if (str.equals(LOCATION)) {
				// LOCATION emits two "-" fields at once.
				logmsg.append("- - ");		// Security Browser4Androidは出力しない
			} else if (str.equals(USER)) {
				// The USER field receives the value passed as aVersion.
				logmsg.append(aVersion + LOG_SEPARATOR);
			} else if (str.equals(MACHINE_NAME)) {
				logmsg.append("- "); 		// Security Browser4Androidは出力しない
			} else if (str.equals(DATA)) {
				logmsg.append(logDetail(aData) + LOG_SEPARATOR);
			}
		}
		if (logmsg.length() != 0) {
			// Removes the trailing separator. For example, format "KIND DATA" with data "x" yields
			// "CO x".
			logmsg.setLength(logmsg.length() - 1);
		}
		return logmsg.toString();
	}
	
	
	private static String logDate() {
		SimpleDateFormat simpleDate = new SimpleDateFormat(TIME_FORMAT_LOG);
		Date now = new Date(System.currentTimeMillis());
	
		return simpleDate.format(now);
	}

	private static String logProcessId() {
		// Uses the process ID of the app process that builds the line.
		return String.valueOf(android.os.Process.myPid());
	}

	private static String logContentsId(String aContentsId){
		// An empty ID is written as "-" so the field count stays fixed.
		if (aContentsId.length() > 0) {
			return aContentsId;
		} else {
			return "-";
		}
	}

	private static String logVersion() {
		SdeLogInfo logInfo = SdeCmnLogParser.getOperationLogInfo();
		String ret = logInfo.ver;
		// The version comes from the log settings, not from the caller, and an empty value becomes
		// "-".
		if (ret.length() > 0) {
			return ret;
		} else {
			return "-";
		}
	}

	private static String logDeviceId(Context aContext) {
		// Reads Settings.Secure.ANDROID_ID through the context's content resolver.
		return Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private static String logDetail(String aDetail){
		// Empty data is written as "-" to keep the line's field positions intact.
		if (aDetail.length() > 0) {
			return aDetail;
		} else {
			return "-";
		}
	}
}
