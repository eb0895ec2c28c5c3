package com.zenlabex.jp.sbrowser4android.offline;

import android.content.res.AssetManager;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnErrorManager;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnSettingManager;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlActivity;
import com.zenlabex.jp.sbrowser4android.data.SdeDataManager;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiUtility;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SdeOfflineFileManager {

    //**** Constant ****
	private final String TAG = this.getClass().getSimpleName();

	public static final String FILE_NAME_VERSION = "sde_smt_sdk_version.properties";									// Version file name
	private final String FILE_NAME_CONFIG = "sde_smt_sdk_config.xml";												// Config file name
	private final String FILE_NAME_LAYOUT = "sde_smt_sdk_layout.xml";												// Layout file name


    /**
     * Eagerly created single instance shared by every caller; the class holds no per-request
     * state, so all request data travels in the Runnables below.
     */
    private static final SdeOfflineFileManager mInstance = new SdeOfflineFileManager();

	private SdeOfflineFileManager() {
	}

	public static SdeOfflineFileManager getInstance() {
		return mInstance;
	}

	/**
	 * The widget argument is ignored, so this returns the same instance as getInstance().
	 */
	public static SdeOfflineFileManager getInstance(SdeUiWidgetWebView sdeUiWidgetWebView) {
		// Assets are read through the screen, so the widget is not kept
		return mInstance;
	}

	//****************************************************************************************
	// *** Common operation
	// ****************************************************************************************

	/**
	 * Download single file from web server
	 *
	 * @param id
	 * @param widgetWebView
	 * @param param
	 */
	public void download(final int id, final SdeUiWidgetWebView widgetWebView, final HashMap<String, String> param) {
		SdeCmnLogTrace.d(TAG, "download#IN");

		// Create runnable object
		DownloadRunnable runnable = new DownloadRunnable();
		runnable._id = id;
		runnable._params = param;
		runnable._widgetWebView = widgetWebView;

		// Start download
		downloadData(param, runnable);

		SdeCmnLogTrace.d(TAG, "download#OUT");
	}

	/**
	 * Download the files listed in a group from web server
	 *
	 * @param id
	 * @param widgetWebView
	 * @param param
	 */
	public void listdownload(final int id, final SdeUiWidgetWebView widgetWebView, final HashMap<String, String> param) {
		SdeCmnLogTrace.d(TAG, "listdownload#IN");

		// Get file path from group file
		String groupFileName = param.get("groupid");
		SdeOfflineParser parser = new SdeOfflineParser();
		HashMap<String, String> groupList = parser.getGroup(groupFileName);

		// Create runnable
		ListDownloadRunnable runnable = new ListDownloadRunnable();

		List<String> urlList = new ArrayList<>();
		// A missing or empty group sets _groupIsNull, and the callback then reports 1. The empty
		// urlList is still passed on, so the async request and callback still run.
		if (groupList != null && groupList.size() != 0) {
			// Create URL list
			String url;
			for (Map.Entry<String, String> entry : groupList.entrySet()) {
				url = entry.getValue();
				urlList.add(url);
			}
			runnable._list = urlList;
		} else {
			runnable._groupIsNull = true;
		}
		runnable._params = param;
		runnable._groupName = groupFileName;
		runnable._widgetWebView = widgetWebView;

		// Start download
		listDownloadData(urlList, runnable);

		SdeCmnLogTrace.d(TAG, "listdownload#OUT");
	}

	/**
	 * List download
	 *
	 * @param list
	 * @param run
	 */
	private void listDownloadData(List<String> list, Runnable run) {
		SdeCmnLogTrace.d(TAG, "listDownloadData#IN");

		// Set data
		for (String url : list) {
			// Each URL is registered with the data manager before the async fetch. A failed
			// registration is only logged and the URL stays in the list.
			if (!SdeDataManager.setData(url, url)) {
				SdeCmnLogTrace.w(TAG,"listDownloadData#OUT List download data failed");
			}
		}

		// Create data set to get download data
		SdeDataManager.getDataSetAsync(list, run);

		SdeCmnLogTrace.d(TAG, "listDownloadData#OUT");
	}

	/**
	 * Delete single request file
	 *
	 * @param id
	 * @param widgetWebView
	 * @param param
	 */
	public void remove(final int id, final SdeUiWidgetWebView widgetWebView, final HashMap<String, String> param) {
		SdeCmnLogTrace.d(TAG, "remove#IN");

		// Create File object
		File file = getFileObject(id, param);

		// Remove data
		int result = SdeOfflineFileIO.removeData(file);

		String name = param.get("callback");
		if (widgetWebView != null && name != null) {
			// Ids 9 and 11 map to the fixed config and layout files in getFileObject, so their
			// callback has no url argument. Every other id echoes the request url.
			if (id == 9 || id == 11) {
				widgetWebView.doJavaScript(name, result);
			} else {
				String url = param.get("url");
				widgetWebView.doJavaScript(name, url, result);
			}
		}

		SdeCmnLogTrace.d(TAG, "remove#OUT");
	}

	/**
	 * List remove
	 *
	 * @param id
	 * @param widgetWebView
	 * @param param
	 */
	public void listremove(final int id, final SdeUiWidgetWebView widgetWebView, final HashMap<String, String> param) {
		SdeCmnLogTrace.d(TAG, "listremove#IN");

		// Get file path from group file
		String groupFileName = param.get("groupid");
		SdeOfflineParser parser = new SdeOfflineParser();
		HashMap<String, String> groupList = parser.getGroup(groupFileName);

		// Delete each file
		int result = 1;
		if (groupList != null) {
			result = 0;

			int tempResult = 0;
			File groupFile;
			String fileName;
			for (Map.Entry<String, String> entry : groupList.entrySet()) {
				// Get file name and create file object
				fileName = entry.getValue();
				// Group entries are always looked up in "offlinefile", whatever the request id.
				groupFile = getFileObject("offlinefile", fileName);

				// Remove data
				if (groupFile != null && groupFile.exists()) {
					tempResult = SdeOfflineFileIO.removeData(groupFile);
				}
				if (tempResult == 1) {
					result = tempResult;
				}
			}
		}
		String name = param.get("callback");
		if (widgetWebView != null && name != null) {
			widgetWebView.doJavaScript(name, groupFileName, result);
		}

		SdeCmnLogTrace.d(TAG, "listremove#OUT");
	}

	/**
	 * Delete all requested file
	 *
	 * @param id
	 * @param widgetWebView
	 * @param param
	 */
	public void removeall(final int id, final SdeUiWidgetWebView widgetWebView, final HashMap<String, String> param) {
		SdeCmnLogTrace.d(TAG, "removeall#IN");

		// Get directory
		String directory;
		// Only ids 10 and 13 name a directory. Any other id returns without a callback.
		if (id == 10) {
			directory = "downloadfile";
		} else if (id == 13) {
			directory = "offlinefile";
		} else {
			SdeCmnLogTrace.d(TAG, "removeall#OUT Invalid request id:" + id);
			return;
		}
		File directoryFile = getDirectory(directory);

		// List up file and delete one by one
		int result = 0;
		if (directoryFile != null) {
			File[] files = directoryFile.listFiles();
			int tempResult = 0;
			for (File fileObj : files) {
				tempResult = SdeOfflineFileIO.removeData(fileObj);
				if (tempResult == 1) {
					result = tempResult;
				}
			}
		}

		String name = param.get("callback");
		if (widgetWebView != null && name != null) {
			widgetWebView.doJavaScript(name, result);
		}

		SdeCmnLogTrace.d(TAG, "removeall#OUT");
	}

	/**
	 * Get file path of download file
	 *
	 * @param id
	 * @param widgetWebView
	 * @param param
	 */
	public void getpath(final int id, final SdeUiWidgetWebView widgetWebView, final HashMap<String, String> param) {
		SdeCmnLogTrace.d(TAG, "getpath#IN");

		// Result codes: 0 means found, 2 means missing, and 1 stays only if an exception is thrown
		// before either is set. On 1 and 2 an empty path is returned.
		int result = 1;
		String filePath = "";

		// Get file object
		File fileObj = null;
		fileObj = getFileObject("offlinefile", param.get("url"));
		try {
			// File existing check
			if (fileObj != null && fileObj.exists()) {
				// Get file path
				filePath = fileObj.getAbsolutePath();
				filePath = SdeOfflineFileIO.encodeUrl(filePath);
				// Restore "/" and ":" in the encoded path
				filePath = filePath.replace("%2F", "/");
				filePath = filePath.replace("%2f", "/");
				filePath = filePath.replace("%3A", ":");
				filePath = filePath.replace("%3a", ":");
				SdeCmnLogTrace.d(TAG, "getpath#filePath" + filePath);
				result = 0;
			} else {
				// File does not exist
				result = 2;
			}
		} catch (Exception ex) {
			SdeCmnLogTrace.w(TAG,"getpath#OUT " + ex.getMessage());
		}

		String name = param.get("callback");
		if (widgetWebView != null && name != null) {
			widgetWebView.doJavaScript(name, filePath, result);
		}

		SdeCmnLogTrace.d(TAG, "getpath#OUT");
	}

	// ****************************************************************************************
	// *** Internal method for file request operation
	// ****************************************************************************************

	/**
	 * Call function
	 *
	 * @param functionName
	 * @param id
	 * @param widgetWebView
	 * @param param
	 * @return
	 */
	public boolean callFunction(String functionName, int id, SdeUiWidgetWebView widgetWebView, HashMap<String, String> param) {
		SdeCmnLogTrace.d(TAG, "callFunction#IN");

		// Function name validation
		if (!SdeUiUtility.validateParameter(functionName)) {
			SdeCmnLogTrace.d(TAG, "callFunction#OUT Invalid function name");
			return false;
		}

		Method method;
		boolean result = false;	// Call function result
		try {
			// Set parameterType
			Class[] parameterType = new Class[3];
			parameterType[0] = int.class;
			parameterType[1] = SdeUiWidgetWebView.class;
			parameterType[2] = HashMap.class;

			// Get method
			method = this.getClass().getMethod(functionName, parameterType);
			if (method != null) {
				// Call method
				method.invoke(this, id, widgetWebView, param);
				result = true;
			} else {
				SdeCmnLogTrace.w(TAG, "callFunction# No method:" + functionName);
			}
		} catch (Exception e) {
			// Lookup and invoke failures, including exceptions thrown inside the handler, are
			// reported to the error manager with the exception message. In that case the method
			// returns false.
			SdeCmnLogTrace.w(TAG, "callFunction# Call function failed", e);

			HashMap<String, String> paramList = new HashMap<>();
			paramList.put("functionName", e.getMessage());
			SdeCmnErrorManager.handleError(19, 2, paramList);
		}
		SdeCmnLogTrace.d(TAG, "callFunction#OUT " + String.valueOf(result).toUpperCase());

		return result;
	}

	/**
	 * Download single data
	 *
	 * @param param
	 * @param sder
	 */
	private void downloadData(HashMap<String, String> param, Runnable sder) {
		SdeCmnLogTrace.d(TAG, "downloadData#IN");

		// Get URL from param set
		String url = null;
		if (SdeUiUtility.checkParameter(param, "url")) {
			url = param.get("url");
		} else {
			SdeCmnLogTrace.d(TAG, "downloadData#OUT Invalid parameter");
		}

		// Download execution
		downloadData(url, sder);
	}

	/**
	 * Single data download
	 *
	 * @param url
	 * @param sder
	 */
	private void downloadData(String url, Runnable sder) {

		if (SdeDataManager.setData(url, url) != true) {
			SdeCmnLogTrace.w(TAG,"downloadData#OUT Download data failed");
		}
		// The fetch is started even if registration failed.
		SdeDataManager.getDataSetAsync(url, sder);
	}

	// ****************************************************************************************
	// *** Internal method
	// ****************************************************************************************

	/**
	 * Load and read properties file
	 * 
	 * @return version string
	 */
	public String getVersion() {
		SdeCmnLogTrace.d(TAG, "getVersion#IN");
		
		File directory;
		String version = null;

		directory = getDirectory("version");
		File f = new File(directory, FILE_NAME_VERSION);

		// Returns null when the file is missing or unreadable, or has no "version" key.
		try (FileInputStream in = new FileInputStream(f)) {
			Properties prop = new Properties();
			prop.load(in);
			version = prop.getProperty("version");
		} catch (Exception e) {
			SdeCmnLogTrace.w(TAG, "getVersion# Get version failed", e);
		}

		if (version != null) {
			SdeCmnLogTrace.d(TAG, "getVersion#OUT Version=" + version);
		}
		
		return version;
	}

	/**
	 * Save version
	 * 
	 * @param version version string
	 * @return if#true
	 */
	public boolean setVersion(String version) {
		SdeCmnLogTrace.d(TAG, "setVersion#IN Version=" + version);

		File directory = getDirectory("version");
		File f = new File(directory, FILE_NAME_VERSION);
		boolean result = false;
		
		// Create empty file
		if (!f.exists()) {
			byte[] blankData = {};
			SdeOfflineFileIO.saveFile(f, blankData);
		}
		
		try (FileInputStream in = new FileInputStream(f)) {
			try (FileOutputStream out = new FileOutputStream(f)) {
				Properties prop = new Properties();
				prop.load(in);
				prop.setProperty("version", version);
				prop.store(out, null);
				result = true;
			}
		} catch (Exception e) {
			SdeCmnLogTrace.w(TAG, "setVersion# Set version failed", e);
		}

		SdeCmnLogTrace.d(TAG, "setVersion#OUT");
		
		return result;
	}

	/**
	 * Data read
	 *
	 * @param type
	 * @param filePath
	 * @return
	 */
	public byte[] getDownloadData(String type, String filePath) {
		SdeCmnLogTrace.d(TAG, "getDownloadData#IN Name=" + type + ",Url=" + filePath);

		// Get file object
		File fileObj = null;
		try {
			// Type names compare case-insensitively. Any other type is read from "downloadfile"
			// under the encoded URL name.
			if ("sde_smt_sdk_layout".equalsIgnoreCase(type)) {
				// Layout file
				File dir = getDirectory("layout");
				fileObj = new File(dir, FILE_NAME_LAYOUT);
			} else if ("sde_smt_sdk_config".equalsIgnoreCase(type)) {
				// Config file
				File dir = getDirectory("config");
				fileObj = new File(dir, FILE_NAME_CONFIG);
			} else {
				// Url file
				File dir = getDirectory("downloadfile");
				fileObj = new File(dir, SdeOfflineFileIO.encodeUrl(filePath));
			}
		} catch (Exception ex) {
			SdeCmnLogTrace.w(TAG, "getDownloadData# Get file object failed",ex);
		}

		SdeCmnLogTrace.d(TAG, "getDownloadData#OUT");
		// readFile is called even when fileObj is null, for example if the directory could not be
		// created.
		return SdeOfflineFileIO.readFile(fileObj);
	}

	/**
	 * Get dierectory
	 *
	 * @param sdeCmnConstantFilenamecategory file category
	 * @return Directory file object
	 */
	private File getDirectory(String sdeCmnConstantFilenamecategory) {
		SdeCmnLogTrace.d(TAG, "getDirectory#IN");

		// Create path
		String path;
		File directory = null;
		File filePath = null;

		try {
			String baseFilePath = SdeCmnSettingManager.getInstance().getSyncFileSaveDirectory().getAbsolutePath();
			// Every category is a subdirectory of <sync dir>/offline/SMT, and both levels are
			// created on demand.
			path = baseFilePath + "/offline/SMT";
			directory = new File(path);
			if (!directory.exists()) {
				if (!directory.mkdirs()) {
					SdeCmnLogTrace.w(TAG, "getDirectory# Make directory failed");
					SdeCmnLogTrace.d(TAG, "getDirectory#OUT");
					// Null when the base directory cannot be created. A failed category directory
					// or an exception also leaves null.
					return null;
				}
			}

			// Create path for the category directory
			filePath = new File(directory, sdeCmnConstantFilenamecategory);

			// Create directory
			if (!filePath.exists()) {
				if (!filePath.mkdirs()) {
					SdeCmnLogTrace.w(TAG, "getDirectory# Make directory failed");
					filePath = null;
				}
			}
		} catch (Exception e) {
			SdeCmnLogTrace.w(TAG, "getDirectory# Make directory failed",e);
		}

		SdeCmnLogTrace.d(TAG, "getDirectory#OUT");
		
		return filePath;
	}

	/**
	 * Get file object
	 *
	 * @param id
	 * @param param
	 * @return file object
	 */
	private File getFileObject(int id, HashMap<String, String> param) {
		SdeCmnLogTrace.d(TAG, "getFileObject#IN");

		File fileObj = null;
		try {
			// Unknown ids, and ids 10 and 13 with a null param, return null.
			switch (id) {
				case 9:
					// Config file
					File dir = getDirectory("config");
					fileObj = new File(dir, FILE_NAME_CONFIG);
					break;
				case 11:
					// Layout file
					dir = getDirectory("layout");
					fileObj = new File(dir, FILE_NAME_LAYOUT);
					break;
				case 10:
					if (param != null) {
						// Url file
						fileObj = getFileObject("downloadfile", param.get("url"));
					}
					break;
				case 13:
					if (param != null) {
						// Url file
						fileObj = getFileObject("offlinefile", param.get("url"));
					}
					break;
			}
		} catch (Exception e) {
			SdeCmnLogTrace.w(TAG, "getFileObject# Get file pbject failed",e);
		}

		SdeCmnLogTrace.d(TAG, "getFileObject#OUT");
		
		return fileObj;
	}

	/**
	 * Get file object
	 *
	 * @param category
	 * @param fileName
	 * @return File object
	 */
	private File getFileObject(String category, String fileName) {
		File directory = getDirectory(category);
		File fileObj;
		// The encoded URL becomes a single file name, so a "/" in it is escaped (see getpath) and
		// no subdirectories are created. A null directory or encoded name gives null.
		String url = SdeOfflineFileIO.encodeUrl(fileName);
		fileObj = (directory == null || url == null) ? null : new File(directory, url);
		
		return fileObj;
	}

	// Inner class

	/**
	 * Inner class of Runnable for listdownload
	 */
	private class ListDownloadRunnable implements Runnable {
		public HashMap<String, String> _params;
		public boolean _groupIsNull = false;
		public List<String> _list;
		public String _groupName;
		public SdeUiWidgetWebView _widgetWebView;

		@Override
		public void run() {
			// 1 when the group was missing or empty, otherwise 0 until a failure is seen.
			int result = 1;
			if (!_groupIsNull && _list.size() != 0) {
				result = 0;
				int tempResult = 0;
				String url;
				File groupFile;

				// Save file to specified directory one by one
				for(String item : _list) {
					url = item;
					groupFile = getFileObject("offlinefile", url);

					// Get data set from data manager
					byte[] contents = null;
					try {
						// The first element of the data set holds the downloaded bytes. Any
						// failure leaves contents null and is treated as missing data.
						contents = (byte[])SdeDataManager.getDataSet(url).get(0);
					} catch (Exception e) {
						SdeCmnLogTrace.w(TAG, "run# Exception",e);
					}

					if (contents != null && contents.length > 0 && groupFile != null) {
						// Save
						tempResult = SdeOfflineFileIO.saveFile(groupFile, contents);
					} else {
						// Empty or missing content marks the whole group as failed, but the files
						// still get saved.
						result = 1;
					}
					// A save result of 1 or 2 replaces the current result, so a later failure code
					// overwrites an earlier one.
					if (tempResult == 1 || tempResult == 2) {
						result = tempResult;
					}

					// Delete related data
					SdeDataManager.deleteData(url);
				}
			}

			String name = _params.get("callback");
			if (_widgetWebView != null && name != null) {
				_widgetWebView.doJavaScript(name, _groupName, result);
			}
		}
	}

	/**
	 * Inner class of Runnable for download
	 */
	private class DownloadRunnable implements Runnable {
		public int _id;
		public HashMap<String, String> _params;
		public SdeUiWidgetWebView _widgetWebView;

		@Override
		public void run() {
			// Get File object
			File file = getFileObject(_id, _params);
			// The request url is the data-manager key even for the config and layout ids, whose
			// target file does not depend on it.
			String url = _params.get("url");

			// Load from data manager
			byte[] contents = null;
			try {
				contents = (byte[])SdeDataManager.getDataSet(url).get(0);
			} catch (Exception e) {
				SdeCmnLogTrace.w(TAG, "run# Exception",e);
			}

			// 1 when there is no content or no target file.
			int result = 1;
			if (contents != null && contents.length > 0 && file != null) {
				// Save
				result = SdeOfflineFileIO.saveFile(file, contents);
			}

			// Delete related data
			SdeDataManager.deleteData(url);

			String name = _params.get("callback");
			if (_widgetWebView != null && name != null) {
				if (_id == 11 || _id == 9) {
					_widgetWebView.doJavaScript(name, result);
				} else {
					url = _params.get("url");
					_widgetWebView.doJavaScript(name, url, result);
				}
			}
		}
	}

	public byte[] getLocalContentsFromNative(String origin, String uri) {
		byte[] data = {};
		if (uri != null) {
			try{
				if (uri.length() >= 8) {
					// Strip the scheme prefix
					String url = uri.substring(8);
					if (url != null && url.startsWith("android_asset/")){
						url = url.substring(14);
						AssetManager am = SdeCntlActivity.getContext().getResources().getAssets();
						InputStream inputStream = am.open(url);
						data = SdeOfflineFileIO.readFile(inputStream);
					} else {
						File inputFile = new File(url);
						data = SdeOfflineFileIO.readFile(inputFile);
					}
				}
			}catch (Exception ex) {
				SdeCmnLogTrace.w(TAG, "getLocalContentsFromNative# Get file object failed." );
			}
		}
		return data;
	}
}
