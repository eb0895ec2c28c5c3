package com.zenlabex.jp.sbrowser4android.common;

import android.content.Context;

import com.zenlabex.jp.sbrowser4android.ui.SdeUiUtility;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * This class provides methods to manage SettingManager.
 *
 */
public class SdeCmnSettingManager {

	/** Executing class name of getting directory in pub */
	private static final String CLASS_FILE_SETTING_MNG_PUB =
			"com.zenlabex.jp.sbrowser4android.pub.common.SdeCmnSettingManagerPub";
	/** Executing method name of getting directory function in pub */
	private static final String METHOD_GET_DIRECTORY = "getSyncFileSaveDirectory";
	private static final String METHOD_GET_LOGFILE_DIRECTORY = "getLogFileSaveDirectory";
	private static final String METHOD_GET_DEBUG_LOG_FILE_DIRECTORY = "getDebugLogFileSaveDirectory";
	private static final String METHOD_GET_DEBUG_MAX_FILE_SIZE_SETTING =
			"getDebugModeMaxFileSizeSetting";
	private static final String TAG = "SdeCmnSettingManager";
	private static final SdeCmnSettingManager mInstance = new SdeCmnSettingManager();
	private Context mContext = null;

	/**
	 * This method provides getInstance function.
	 *
	 * @return mInstance
	 */
	public static SdeCmnSettingManager getInstance() {
		return mInstance;
	}

	/**
	 * This method sets context.
	 *
	 * @param context context
	 */
	public void setContext(Context context) {
		SdeCmnLogTrace.d(TAG, "setContext#IN");
		// Only the first context is kept, and later calls are ignored.
		if(mContext == null){
			mContext = context;
		}
		SdeCmnLogTrace.d(TAG, "setContext#OUT");
	}


	/**
	 * This method provides getSyncFileDirectory function.
	 *
	 * @return value
	 */
	public File getSyncFileSaveDirectory(){
		SdeCmnLogTrace.d(TAG, "getSyncFileSaveDirectory#IN");
		File value = getFileSaveDirectory(CLASS_FILE_SETTING_MNG_PUB, METHOD_GET_DIRECTORY,
				mContext);
		SdeCmnLogTrace.d(TAG, "getSyncFileSaveDirectory#OUT");
		return value;
	}

	/**
	 * This method provides getFileSaveDirectory function.
	 *
	 * @param paramClass
	 * @param methodName
	 * @param context
	 * @return ret
	 */
	private File getFileSaveDirectory(String paramClass, String methodName, Context context){
		SdeCmnLogTrace.d(TAG, "getFileSaveDirectory#IN");
		File ret = null;
		try{
			// The pub class is looked up by reflection, so it may be absent. In that case the
			// result is null and an error is reported.
			Class<?> work = Class.forName(paramClass);
			Method m = work.getMethod(methodName, Context.class);
			// The target must be a public static method taking a Context and returning a File,
			// because the receiver passed is null.
			ret = (File) m.invoke(null, context);

		}catch (Exception e) {
			SdeCmnLogTrace.w(TAG, "getFileSaveDirectory# Get file save directory failed",e);
			HashMap<String, String> errorInfo = new HashMap<>();
	    	errorInfo.put("methodName", methodName);
	        SdeCmnErrorManager.handleError(15, 19, errorInfo);
		}
		SdeCmnLogTrace.d(TAG, "getFileSaveDirectory#OUT");
		return ret;
	}

	/**
	 * Get the destination path of the log.
	 *
	 * @param none
	 * @return File
	 */
	public File getLogFileSaveDirectory() {
		SdeCmnLogTrace.d(TAG, "getLogFileSaveDirectory#IN");
		File savePath = getFileSaveDirectory(CLASS_FILE_SETTING_MNG_PUB,
				METHOD_GET_LOGFILE_DIRECTORY, mContext);
		// The exit log reuses the sync method's tag text.
		SdeCmnLogTrace.d(TAG, "getSyncFileSaveDirectory#OUT");
		return savePath;
	}

	/**
	 * Get the destination path of the debug log.
	 *
	 * @param none
	 * @return File
	 */
	public File getDebugLogFileDirectory() {
		SdeCmnLogTrace.d(TAG, "getLogFilePath#IN");
		File savePath = getFileSaveDirectory(CLASS_FILE_SETTING_MNG_PUB,
				METHOD_GET_DEBUG_LOG_FILE_DIRECTORY, mContext);
		SdeCmnLogTrace.d(TAG, "getLogFilePath#OUT");
		return savePath;
	}

	/**
	 * Get the maximum size of the log when output in debug mode.
	 *
	 * @return int
	 */
	public int getDebugModeMaxFileSizeSetting() {
		SdeCmnLogTrace.d(TAG, "getMaxFileSize#IN");
		Object result = SdeUiUtility.doReflection(CLASS_FILE_SETTING_MNG_PUB,
				METHOD_GET_DEBUG_MAX_FILE_SIZE_SETTING);
		if (result == null) {
			// Return the default value if nothing come back
			return (10 * 1024);
		}
		SdeCmnLogTrace.d(TAG, "getMaxFileSize#OUT");
		// A result that is not a number throws NumberFormatException to the caller, since nothing
		// here catches it.
		return Integer.parseInt(result.toString());
	}
}
