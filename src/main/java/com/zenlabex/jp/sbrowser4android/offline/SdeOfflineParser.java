package com.zenlabex.jp.sbrowser4android.offline;

import android.util.Xml;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnDicUtility;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnErrorManager;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnUrlEditor;
import com.zenlabex.jp.sbrowser4android.data.SdeDataManager;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiUtility;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * SdeOfflineParser
 */
public class SdeOfflineParser {
	/** TAG for debug */
	private static final String TAG = "SdeOfflineParser";

	/** Tag of beginning : config */
	private static final String TAG_CONFIG = "config";
	/** Tag of beginning : sde */
	private static final String TAG_SDE = "sde";
	/** Tag of beginning : offline */
	private static final String TAG_OFFLINE = "offline";
	/** Tag of beginning : offline file entry */
	private static final String TAG_FILES = "files";
	/** Tag of beginning : offline file */
	private static final String TAG_FILE = "file";

	/** Key of url */
	private static final String KEY_URL = "url";
	/** Key of groupid */
	private static final String KEY_GROUPID = "groupid";

	/** XmlPullParser */
	private static XmlPullParser parser;

	/** Offline Grooup database */
	private static HashMap<String, HashMap<String, String>> mOffline = new HashMap<String, HashMap<String, String>>();

	/**
	 * @see com.zenlabex.jp.sbrowser4android.offline.SdeOfflineParser
	 */
	public SdeOfflineParser() {
		// NOP
	}

	/**
	 * Parse config object of offline
	 * @return config result (true:success)
	 */
	public static boolean parseConfig() {
		// Earlier groups are dropped before parsing, so a failed parse leaves the group map empty
		// rather than stale.
		clearData();
		boolean ret = false;
		try {
			parser = Xml.newPullParser();
			// Only the first element of the data set is read, as the raw bytes of the config XML;
			// a missing data set leaves ret false with no error reported.
			ArrayList<byte[]> xmlArray = SdeDataManager.getDataSet("sde_smt_sdk_config");
			if (xmlArray != null) {
				byte[] xml = (byte[])xmlArray.get(0);
				ByteArrayInputStream xmlbuf = new ByteArrayInputStream(xml);
				parser.setInput(xmlbuf, "UTF-8");
				SdeOfflineParser offParser = new SdeOfflineParser();
				int eventType = parser.next();
				String groupId = null;
				HashMap<String, String> files = null;
				boolean detectConfig = false;
				while(eventType != XmlPullParser.END_DOCUMENT){
					String name = parser.getName();
					// Text and other events without a name are skipped before the switch, so only
					// tags steer the state below.
					if (name == null) {
						eventType = parser.next();
						continue;
					}
					switch(eventType){
					case XmlPullParser.START_TAG:
						if (TAG_CONFIG.equalsIgnoreCase(name)){
							detectConfig = true;
							eventType = parser.next();
							continue;
						}if (TAG_SDE.equalsIgnoreCase(name)){
							if (!detectConfig) {
								detectConfig = true;
							}
							eventType = parser.next();
							continue;
						}else if (TAG_OFFLINE.equalsIgnoreCase(name)){
							if (!detectConfig) {
								detectConfig = true;
							}
							eventType = parser.next();
							continue;
						}else if (TAG_FILES.equalsIgnoreCase(name)){
							// Each files tag starts a fresh map; a group only counts once a
							// groupid attribute is present.
							detectConfig = false;
							files = new HashMap<String, String>();
							groupId = SdeCmnDicUtility.getValue(parser, KEY_GROUPID);
							if (groupId != null){
								detectConfig = true;
							}
						}else if (TAG_FILE.equalsIgnoreCase(name)){
							String url = SdeCmnDicUtility.getValue(parser, KEY_URL);
							if (url != null){
								// The checked URL is used as both key and value, so each entry
								// maps a URL to itself and duplicate URLs collapse into one entry.
								offParser.setFile(files,
										SdeCmnUrlEditor.checkUrl(url),
										SdeCmnUrlEditor.checkUrl(url));
								detectConfig = true;
							} else {
								detectConfig = false;
							}
						}else{
							detectConfig = false;
						}
						break;
					case XmlPullParser.END_TAG:
						// detectConfig gates registration: a files group is stored only if the
						// last start tag seen was accepted.
						if (detectConfig){
							if (TAG_FILES.equalsIgnoreCase(name)){
								// A group whose groupid was missing is not registered here,
								// because detectConfig stayed false for it.
								offParser.setOffline(groupId, files);
							}else if (TAG_OFFLINE.equalsIgnoreCase(name)){
								ret = true;
								detectConfig = false;
								// The first closing offline tag ends parsing with success;
								// anything after it is ignored.
								eventType = XmlPullParser.END_DOCUMENT;
								continue;
							}
						}
						break;
					}
					eventType = parser.next();
				}
			}
		} catch(Exception ex){
			SdeCmnLogTrace.w(TAG, "parseConfig# Can't parse config data", ex);

			final HashMap<String, String> exInfo = new HashMap<String, String>();
			exInfo.put("configfile",
					ex.getMessage());
			SdeCmnErrorManager.handleError(19,
					15, exInfo);
		}
		SdeCmnLogTrace.d(TAG, "parseConfig#OUT " + String.valueOf(ret).toUpperCase());
		return ret;
	}

	/**
	 * File registration of offline group
	 * @param files File list HashMap
	 * @param localFile Local file
	 * @param offlineFile Server file
	 */
	private void setFile(HashMap<String, String> files, String localFile, String offlineFile){
		// A file seen before any files tag has no map yet and is dropped.
		if (files != null){
			files.put(localFile, offlineFile);
		}
	}

	/**
	 * Offline Group registeration
	 * @param groupid Group ID
	 * @param files File list HashMap
	 */
	private void setOffline(String groupid, HashMap<String, String> files){
		// The same groupid seen again replaces the earlier file map.
		mOffline.put(groupid, files);
	}

	/**
	 * File deletion of offline group
	 * @param files File list HashMap
	 * @param localFile Deleteing from list of the local file
	 */
	public void deleteFile(HashMap<String, String> files, String localFile){
		if (files != null){
			files.remove(localFile);
		}
	}

	/**
	 * Offline Group deletion
	 * @param groupid Group ID
	 */
	public void deleteOffline(String groupid){
		mOffline.remove(groupid);
	}

	/**
	 * Get Offline Groups
	 * @return Offline Groups
	 */
	public HashMap<String, HashMap<String, String>> getOffline(){
		// The live shared map is returned, so changes by the caller affect every user of this
		// class.
		return mOffline;
	}

	/**
	 * Get group information
	 * @param groupId Group ID
	 * @return Group information(HashMap)
	 */
	public HashMap<String, String> getGroup(String groupId){
		// Null or empty IDs return null without a lookup.
		if (SdeUiUtility.isNullOrEmpty(groupId)){
			return null;
		}
		return mOffline.get(groupId);
	}

	/**
	 * Clear data.
	 * @return result(true is success, false is error)
	 */
	public static boolean clearData(){
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		if(mOffline != null) {
			mOffline.clear();
			SdeCmnLogTrace.d(new Throwable().getStackTrace());
		}
		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
		return true;
	}
}
