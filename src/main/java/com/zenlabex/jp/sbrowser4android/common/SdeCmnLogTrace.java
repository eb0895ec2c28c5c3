/*
 * Appends timestamped log lines to a file under external storage and mirrors error and fatal
 * messages to logcat. setFileOutput must run first: it reads the parsed log settings, creates the
 * output directory and sets the per-level flags that i, d, w, e and f test. Each enabled call
 * formats a line with logLine, and outputLog wraps it in a LogMsg inside a Bundle and posts it to
 * a lazily started HandlerThread. The thread's LogMessageHandler passes it to writeLog, which
 * picks the file for the current period, runs rotation, then appends and closes. The flags,
 * OUTPUT_DIR, the permission flag and the writer are static state shared by all callers.
 */
package com.zenlabex.jp.sbrowser4android.common;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class SdeCmnLogTrace {
	private static final String TIME_FORMAT = "yyyyMMddHH";		/* date format used in log file names */
	private static final String TIME_FORMAT_LOG = "[yyyy/MM/dd_HH:mm:ss.SSS]";	/* date format written at the head of each log line */
	private static final String LOG_SEPARATOR = " ";
	private static final String UPLOAD_LOG_SEPARATOR = " | ";
	private static final String LOG_MESSAGE_NAME = "log_msg";	/* bundle key of the log message */
	private static final String LOG_SUB_DIR = "NativeTran";		/* log output sub directory */
	private static final String LOG_TAG_I = "I";
	private static final String LOG_TAG_D = "D";
	private static final String LOG_TAG_W = "W";
	private static final String LOG_TAG_E = "E";
	private static final String LOG_TAG_F = "F";
	private static final String BLANK = "            ";
	
	private static final Object lock = new Object();
	
	private static String TAG = "SBrowser4Android";
	
	private static HandlerThread mHandlerThread = new HandlerThread(TAG);
    private static LogMessageHandler mHandler = null;
    
    private static final boolean EXCEPTION = true;
    
    private static boolean notHaveStoragePermission;
	
	private SdeCmnLogTrace(){}
	
	/**
	 * Sets the tag used for logcat output.
	 *
	 * @param tag log tag
	 */
	public static void setTAG(String tag) {
		TAG = tag;
	}
	
	private static String OUTPUT_DIR;
	private static boolean mOutputD;
	private static boolean mOutputI;
	private static boolean mOutputW;
	private static boolean mOutputE;
	private static boolean mOutputF;
	
	/**
	 * Prepares the log output directory and enables file output by log level.
	 */
	public static void setFileOutput(Context context) {
		SdeLogInfo mNativeLogInfo = SdeCmnLogParser.getNativeLogInfo();
		/* return if log output is disabled */
		if (!mNativeLogInfo.isLosOutput) {
			return;
		}
		
		// A result of -1 is the denied value, so the flag is set only on denial and is never
		// cleared here; setNotHaveStoragePermission can change it later.
		if (-1 == ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			notHaveStoragePermission = true;
		}
		
		String logDir;
		// Above API 28 the app-specific Documents directory is used; older releases write under
		// the root of shared external storage.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) { // Sdk 29以上の場合
			File externalFileDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
			logDir = externalFileDir +  File.separator + "SBrowser";
		} else {
			logDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "SBrowser";
		}
		
		/* create the directories if they do not exist */
		File file = new File(logDir);
		if (!file.exists()) {
			// mkdir creates a single level, so the parent directory has to exist before the sub
			// directory is made below.
			file.mkdir();
		}
		logDir += File.separator + LOG_SUB_DIR;
		file = new File(logDir);
		if (!file.exists()) {
			file.mkdir();
		}
		OUTPUT_DIR = logDir;
		
		// Flags are reset on every call, so re-running with a lower level turns off levels that
		// were on before; a null or unrecognised level leaves all of them off.
		mOutputD = false;
		mOutputI = false;
		mOutputW = false;
		mOutputE = false;
		mOutputF = false;
		
		if (mNativeLogInfo.level == null) {
			return;
		}

		// Levels are cumulative: each one enables itself and every more severe level, so "WARN"
		// turns on fatal, error and warn but not info or debug.
		if (mNativeLogInfo.level.equals("FATAL")) {
			mOutputF = true;
		} else if (mNativeLogInfo.level.equals("ERROR")) {
			mOutputF = true;
			mOutputE = true;
		} else if (mNativeLogInfo.level.equals("WARN")) {
			mOutputF = true;
			mOutputE = true;
			mOutputW = true;
		} else if (mNativeLogInfo.level.equals("INFO")) {
			mOutputF = true;
			mOutputE = true;
			mOutputW = true;
			mOutputI = true;
		} else if (mNativeLogInfo.level.equals("DEBUG")) {
			mOutputF = true;
			mOutputE = true;
			mOutputW = true;
			mOutputI = true;
			mOutputD = true;
		}
	}
	/**
	 * True when at least one level writes to the file, which is only after setFileOutput has
	 * matched a known level.
	 */
	public static boolean isOutPut() {
		if (mOutputD || mOutputI || mOutputW || mOutputE || mOutputF) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void d(StackTraceElement[] stackTraceElements) {
	}
	public static void d(StackTraceElement[] stackTraceElements, String message) {
	}
	public static void dIn(StackTraceElement[] stackTraceElements) {
	}
	public static void dIn(StackTraceElement[] stackTraceElements, String message) {
	}

	public static void dOut(StackTraceElement[] stackTraceElements) {
	}
	public static void dOut(StackTraceElement[] stackTraceElements, String message) {
	}
	
	private static void outputTrace(String message) {
		outputLog(message);
	}

	private static void outputLog(String message) {
		// The class lock makes sure that, when several threads log for the first time at once,
		// only one of them starts the thread and creates mHandler.
		synchronized (SdeCmnLogTrace.class) {
			if (!mHandlerThread.isAlive()) {
				mHandlerThread.start();
				Looper looper = mHandlerThread.getLooper();
				if (looper != null) {
					mHandler = new LogMessageHandler(looper);
				} else {
					mHandlerThread.quit();
				}
			}
		}
		
		// The line travels as a Parcelable LogMsg under LOG_MESSAGE_NAME, which is the key
		// handleMessage reads it back from.
		LogMsg logMsg = new LogMsg();
		logMsg.setLogString(message);
		Bundle bundle = new Bundle();
		bundle.putParcelable(LOG_MESSAGE_NAME, logMsg);
		Message msg = new Message();
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Runs on the HandlerThread's looper, so file writes happen one at a time in the order they
	 * were posted, off the caller's thread.
	 */
	private static class LogMessageHandler extends Handler {
		public LogMessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			/* extract log message */
			Bundle data = msg.getData();
			LogMsg logMsg;
			if (data != null) {
				logMsg = (LogMsg) data.getParcelable(LOG_MESSAGE_NAME);
			} else {
				logMsg = null;
			}

			// Messages with no bundle or no LogMsg entry are dropped silently.
			if (logMsg == null) {
				return;
			}
			/* write log message */
			synchronized (this) {
				writeLog(logMsg.getLogString());
			}
		}
	}
	
	private static String mLogFile = null;
	private static BufferedWriter mWriter = null;
	
	/**
	 * The file is opened in append mode, written and closed once per message, so no handle stays
	 * open between lines.
	 */
	private static void writeLog(String message) {
		
		// On API 23 to 28 a denied storage permission skips the write. From API 29 the
		// app-specific directory chosen in setFileOutput is used, so this check does not apply.
		if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && notHaveStoragePermission) {
			// Sdk23以上29未満で、ストレージ書き込み許可なしの場合スキップ
			return;
		}
		
		/* write log to file */
		synchronized (lock) {
			try {
				mLogFile = getLogFile();
				if (mLogFile == null) {
					return;
				}
				File file = new File(mLogFile);
				boolean size = false;

				SdeLogInfo mNativeLogInfo = SdeCmnLogParser.getNativeLogInfo();
				if (mNativeLogInfo.size > 0) {
					// size is in kilobytes. With size 512, the rotate flag is raised once the file
					// passes 524288 bytes; a size of zero or less turns the size check off.
					if (file.length() > mNativeLogInfo.size * 1024) {
						size = true;
					}
				}
				// Rotation is invoked before every write, so retention by maxSize and savePeriod
				// is checked each time, not only when the size flag is raised.
				SdeCmnLogRotate.rotate(mLogFile, mNativeLogInfo.maxSize, mNativeLogInfo.savePeriod, size);

				mWriter = new BufferedWriter(new FileWriter(mLogFile, true));

				SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT_LOG);
				Date date = new Date(System.currentTimeMillis());
				mWriter.write(sdf.format(date) + LOG_SEPARATOR);

				mWriter.write(message);
				mWriter.newLine();
				mWriter.flush();
			} catch (Exception e) {
				// A write failure is logged to logcat and reported with the file name, and the
				// message itself is lost.
				Log.e(TAG, "write log file failed", e);

				/* error notification */
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("fileName", mLogFile);
				SdeCmnErrorManager.handleError(99, 40, params);
			} finally {
				try {
					if (mWriter != null) mWriter.close();
				} catch (Exception e) {
					Log.e(TAG, "close writer failed", e);

					/* error notification */
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("fileName", mLogFile);
					SdeCmnErrorManager.handleError(99, 16, params);
				}

				// Cleared so the writer is never reused across calls.
				mWriter = null;
			}
		}
	}
	
	public static void i(String tag, String message) {
		if (mOutputI) {
			// Produces lines such as "INFO Tag -I:text"; writeLog later puts the bracketed
			// timestamp in front.
			String msg = logLine("INFO", LOG_TAG_I, tag, message);
			outputTrace(msg);
		}
	}

	public static void d(String tag, String message) {
		if (mOutputD) {
			String msg = logLine("DEBUG", LOG_TAG_D, tag, message);
			outputTrace(msg);
		}
	}
	
	private static boolean debugLogEnabled = true;

	private static boolean infoLogEnabled = true;

	public static void w(String tag, String message) {
		if (mOutputW) {
			String msg = logLine("WARN", LOG_TAG_W, tag, message);
			outputTrace(msg);
		}
	}
	public static void w(String tag, String message, Exception e) {
		if (mOutputW) {
			String msg = logLine("WARN", LOG_TAG_W, tag, message, e);
			outputTrace(msg);
		}
	}
	
	private static boolean warnLogEnabled = true;

	public static void e(String tag, String message) {
		// errorLogEnabled starts out true, so errors also reach logcat under TAG whether or not
		// file output is on.
		if (errorLogEnabled) {
			Log.e(TAG, tag + LOG_SEPARATOR + message);
		}
		if (mOutputE) {
			String msg = logLine("ERROR", LOG_TAG_E, tag, message);
			outputTrace(msg);
		}
	}

	public static void e(StackTraceElement[] stackTraceElements, String message) {
	}
	public static void e(String tag, String message, Exception e) {
		// Logcat receives the full stack trace, while the file line only gets e.toString() through
		// logLine.
		Log.e(TAG, tag + LOG_SEPARATOR + message + LOG_SEPARATOR + Log.getStackTraceString(e));
		
		if (mOutputE) {
			String msg = logLine("ERROR", LOG_TAG_E, tag, message, e);
			outputTrace(msg);
		}
	}
	
	private static boolean errorLogEnabled = true;

	public static void f(String tag, String message) {
		// Fatal messages go to logcat with the error priority, since logcat has no separate fatal
		// call here.
		if (fatalLogEnabled) {
			Log.e(TAG, tag + LOG_SEPARATOR + message);
		}
		if (mOutputF) {
			String msg = logLine("FATAL", LOG_TAG_F, tag, message);
			outputTrace(msg);
		}
	}

	public static void f(StackTraceElement[] stackTraceElements, String message) {
	}
	public static void f(String tag, String message, Exception e) {
		Log.e(TAG, tag + LOG_SEPARATOR + message + LOG_SEPARATOR + Log.getStackTraceString(e));
		
		if (mOutputF) {
			String msg = logLine("FATAL", LOG_TAG_F, tag, message, e);
			outputTrace(msg);
		}
	}
	
	private static boolean fatalLogEnabled = true;
	
	/**
	 * Builds the log file path for the current rotation period.
	 *
	 * @return log file path, or null when no log name is configured
	 */
	private static String getLogFile() {
		String dateFrom, dateTo;
		SimpleDateFormat sdf;
		Date date;

		SdeLogInfo mNativeLogInfo = SdeCmnLogParser.getNativeLogInfo();
		if (mNativeLogInfo.name == null) {
			return null;
		}

		sdf = new SimpleDateFormat(TIME_FORMAT);
		date = new Date(System.currentTimeMillis());
		// With rotateSpan 6 at 14:xx, the hour is moved back by 14 % 6 = 2 to 12:xx, giving from
		// "...12" and to "...17". Minutes stay unchanged, but the format only goes down to the
		// hour.
		if (mNativeLogInfo.rotateSpan > 0) { /* period starts at the hour aligned to rotateSpan */
			Calendar mFromCal = Calendar.getInstance();
			mFromCal.setTime(date);
			mFromCal.add(Calendar.HOUR, (mFromCal.get(Calendar.HOUR_OF_DAY) % mNativeLogInfo.rotateSpan) * -1);
			dateFrom = sdf.format(mFromCal.getTime());

			Calendar mToCal = Calendar.getInstance();
			mToCal.setTime(mFromCal.getTime());
			mToCal.add(Calendar.HOUR, mNativeLogInfo.rotateSpan - 1);

			dateTo = sdf.format(mToCal.getTime());
		}
		else { /* one file per day */
			// Without a span, a cleared calendar is set to today's midnight, giving a "...00" to
			// "...23" name for the whole day.
			Calendar mFromCal = Calendar.getInstance();
			Calendar mToCal = Calendar.getInstance();
			mToCal.clear();
			mToCal.set(mFromCal.get(Calendar.YEAR),
						mFromCal.get(Calendar.MONTH),
						mFromCal.get(Calendar.DAY_OF_MONTH) );
			dateFrom = sdf.format(mToCal.getTime());

			mToCal.add(Calendar.HOUR, 23 );
			dateTo = sdf.format(mToCal.getTime());
		}

		// The result is OUTPUT_DIR/baseName_from-to_1.extention, so every message in the same
		// period is appended to the same file.
		return OUTPUT_DIR + File.separator +
			mNativeLogInfo.baseName + "_" + dateFrom + "-" + dateTo + "_1." + mNativeLogInfo.extention;
	}

	/**
	 * Formats a single log line.
	 *
	 * @param level log level
	 * @param logTag short level tag
	 * @param tag log source
	 * @param message log message
	 * @return formatted line
	 */
	private static String logLine(String level, String logTag, String tag, String message) {
		String result =
				level +
				LOG_SEPARATOR +
						tag +
				LOG_SEPARATOR +
				"-" +
				logTag +
						":" +
						message;

		return result;
	}

	/**
	 * Formats a single log line, appending the exception text if one is given.
	 *
	 * @param level log level
	 * @param logTag short level tag
	 * @param tag log source
	 * @param message log message
	 * @param e exception, may be null
	 * @return formatted line
	 */
	private static String logLine(String level, String logTag, String tag, String message, Exception e) {
		String result;
		if (e != null) {
			// Only the exception's toString text is added after a space, not its stack trace.
			result = logLine(level, logTag, tag, message + LOG_SEPARATOR + e.toString());
		} else {
			result = logLine(level, logTag, tag, message);
		}

		return result;
	}
	
	private static String getFileName(StackTraceElement[] stackTraceElements) {
		int index = 0;
		return stackTraceElements[index].getFileName() + LOG_SEPARATOR;
	}
	
	private static String getClassName(StackTraceElement[] stackTraceElements) {
		int index = 0;
		return stackTraceElements[index].getClassName() + LOG_SEPARATOR;
	}
	
	private static String getMethodName(StackTraceElement[] stackTraceElements) {
		int index = 0;
		return stackTraceElements[index].getMethodName() + LOG_SEPARATOR;
	}
	
	private static String getLineNumber(StackTraceElement[] stackTraceElements) {
		int index = 0;
		return "LineNumber:" + stackTraceElements[index].getLineNumber() + LOG_SEPARATOR;
	}

	/**
	 * ストレージ許可有無変更。
	 *
	 * @param notHaveStoragePermission ストレージ書き込み許可がない場合true
	 */
	public static void setNotHaveStoragePermission(boolean notHaveStoragePermission) {
		SdeCmnLogTrace.notHaveStoragePermission = notHaveStoragePermission;
	}
}
