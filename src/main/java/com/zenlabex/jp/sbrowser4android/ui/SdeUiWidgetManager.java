package com.zenlabex.jp.sbrowser4android.ui;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnErrorManager;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * SdeUiWidgetManager
 *
 *   A class to manage Widget WebViews.
 *
 */
public class SdeUiWidgetManager {
	// Tag for Logcat
	private final String TAG = getClass().getSimpleName();

	// Widget storage [key:WidgetName]
	private final LinkedHashMap<String, SdeUiWidgetWebView> mWidgetMap = new LinkedHashMap<String, SdeUiWidgetWebView>();

	// UI parts and IO device storage [key:UI part or device name]
	private final LinkedHashMap<String, SdeUiViewManager> mUIPartsAndDeviceMap = new LinkedHashMap<String, SdeUiViewManager>();

	/**
	 * 
	 * Register ViewManager. 
	 *
	 * @param partsOrDeviceName Name of ViewManager's UI component or IO device
	 * @param partsOrDevice     ViewManager's UI or IO device
	 */
	public void setPartsOrDevice(String partsOrDeviceName , SdeUiViewManager partsOrDevice) {
		SdeCmnLogTrace.d(TAG, "setPartsOrDevice#IN");
		if ((partsOrDeviceName == null) || (partsOrDeviceName.length() < 1)
				|| (partsOrDevice == null)) {
			SdeCmnLogTrace.w(TAG, "setParts#OUT Invalid parameter");
			return;
		}
		// Re-registering an existing name replaces the stored ViewManager but keeps its original
		// position in the map.
		mUIPartsAndDeviceMap.put(partsOrDeviceName, partsOrDevice);
		SdeCmnLogTrace.d(TAG, "setPartsOrDevice#OUT");
	}

	/**
	 * 
	 * Get ViewManager.
	 *
	 * @param partsOrDeviceName Name of ViewManager's UI component or IO device
	 */
	public SdeUiViewManager getPartsOrDevice(String partsOrDeviceName) {
		SdeCmnLogTrace.d(TAG, "getPartsOrDevice#IN Name:" + partsOrDeviceName);
		if ((partsOrDeviceName == null) || (partsOrDeviceName.length() < 1)) {
			SdeCmnLogTrace.w(TAG, "getPartsOrDevice#OUT Invalid parameter");
			return null;
		}
		SdeCmnLogTrace.d(TAG, "getPartsOrDevice#OUT");
		// Returns null when nothing is registered under this name.
		return mUIPartsAndDeviceMap.get(partsOrDeviceName);
	}

	/**
	 * 
	 * Delete ViewManager.
	 *
	 * @param partsOrDeviceName Name of ViewManager's UI component or IO device
	 */
	public void deletePartsOrDevice(String partsOrDeviceName) {
		SdeCmnLogTrace.d(TAG, "deletePartsOrDevice#IN Name:" + partsOrDeviceName);
		if ((partsOrDeviceName == null) || (partsOrDeviceName.length() < 1)) {
			SdeCmnLogTrace.w(TAG, "deletePartsOrDevice#OUT Invalid parameter");
			return;
		}
		// Delete ViewManager
		mUIPartsAndDeviceMap.remove(partsOrDeviceName);
		SdeCmnLogTrace.d(TAG, "deletePartsOrDevice#OUT");
	}

	/**
	 * setWidget
	 *
	 *     Add one Widget to Widget management table.
	 *
	 * @param widgetName The name of the Widget to add.
	 * @param masterWidget Widget to add.
	 * @param refwidget The reference Widget to change the display position.
	 */
	public void setWidget(String widgetName , SdeUiWidgetWebView masterWidget, SdeUiWidgetWebView refwidget) {
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		// Check input parameters
		if ((widgetName == null) || (widgetName.length() < 1) || (masterWidget == null)) {
			SdeCmnLogTrace.w(TAG, "setWidget#OUT Invalid parameter");
			return;
		}
		
		// The map's iteration order is the widgets' display order, and the index-based methods
		// below rely on it. The first widget is put in directly. Later ones are placed by
		// rebuilding the map, because a LinkedHashMap can only append.
		try {
		// Add Widget
			LinkedHashMap<String, SdeUiWidgetWebView> newWidgetlist = new LinkedHashMap<String, SdeUiWidgetWebView>();
			// To first add Widget
			if (mWidgetMap.size() == 0) {
				// Add Widget[first]
				mWidgetMap.put(widgetName, masterWidget);
			// Dynamic of Widget[second]
			} else {
				// for all Widget 
				for (Map.Entry<String, SdeUiWidgetWebView> entry : mWidgetMap.entrySet()) {
					// If become a reference
					if (entry.getKey().equals(refwidget.getWidgetName())) {
						// Add Widget behind the reference
						newWidgetlist.put(entry.getKey(), entry.getValue());
						// The new widget goes right after the reference. Example: with A, B, C and
						// reference B, the order becomes A, B, X, C.
						newWidgetlist.put(widgetName, masterWidget);
					} else {
						// In addition, the as-is
						newWidgetlist.put(entry.getKey(), entry.getValue());
					}
				}
				// Reflect to the widget map
				mWidgetMap.clear();
				// The rebuilt order is copied back into the same instance, since the field is
				// final.
				mWidgetMap.putAll(newWidgetlist);
			}
		} catch (Exception e) {
			SdeCmnLogTrace.e(TAG, "setWidget# Exception" , e);
			HashMap<String, String> exceptEntity = new HashMap<String, String>();
			exceptEntity.put("widgetName", widgetName);
			// Failures are logged and reported with the widget name, and the method itself does
			// not throw.
			SdeCmnErrorManager.handleError(10, 24, exceptEntity);
		}
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
		}
	/**
	 * getWidget
	 *
	 *     Get the Sde EmbeddedWidget with specified WidgetName.
	 *
	 * @param widgetName The name of the Widget to obtain.
	 */
	public SdeUiWidgetWebView getWidget(String widgetName) {
		SdeCmnLogTrace.d(TAG, "getWidget#IN WidgetName:" + widgetName);
		if ((widgetName == null) || (widgetName.length() < 1)) {
			SdeCmnLogTrace.w(TAG, "getWidget#OUT Invalid parameter");
			return null;
		}
		SdeCmnLogTrace.d(TAG, "getWidget#OUT");
		return mWidgetMap.get(widgetName);
	}

	/**
	 * deleteWidget
	 *
	 *     Delete Sde EmbeddedWidget with specified WidgetName.
	 *
	 * @param widgetName The name of the Widget to remove.
	 */
	public void deleteWidget(String widgetName) {
		SdeCmnLogTrace.d(TAG, "deleteWidget#IN WidgetName:" + widgetName);
		if ((widgetName == null) || (widgetName.length() < 1)) {
			SdeCmnLogTrace.w(TAG, "deleteWidget#OUT Invalid parameter");
			return;
		}
		// Delete Widget
		SdeUiWidgetWebView widget = mWidgetMap.get(widgetName);
		// Passing true also removes the WebView's cache files on disk. This happens before the
		// entry leaves the map.
		widget.clearCache(true);
		mWidgetMap.remove(widgetName);
		SdeCmnLogTrace.d(TAG, "deleteWidget#OUT");
	}

	/**
	 * deleteAllWidget
	 *
	 *     Delete all Widgets.
	 *
	 */
	public void deleteAllWidget() {
		SdeCmnLogTrace.d(TAG, "deleteAllWidget#IN");
		// Keys are copied to an array first because deleteWidget removes from the map. Removing
		// while iterating the live key set would throw ConcurrentModificationException.
		Object[] keys = mWidgetMap.keySet().toArray();
		// Iterate widget.
		for (int i = 0 ; i < keys.length; i++) {
			deleteWidget(keys[i].toString());
		}
		SdeCmnLogTrace.d(TAG, "deleteAllWidget#OUT");
	}

	/**
	 * getWidgetList
	 * 
	 *     Get the ArrayList of the widget.
	 * 
	 * return  ArrayList of the widget
	 *
	 */
	public ArrayList<SdeUiWidgetWebView> getWidgetList() {
		SdeCmnLogTrace.d(TAG, "getWidgetList#IN");
		// Get widget list
		ArrayList<SdeUiWidgetWebView> list = new ArrayList<SdeUiWidgetWebView>();
		// Values come out in display order, so a position here matches the same position in
		// getWidgetNameList and getWidgetIndex.
		for (Map.Entry<String, SdeUiWidgetWebView> entry : mWidgetMap.entrySet()) {
			list.add(entry.getValue());
		}
		SdeCmnLogTrace.d(TAG, "getWidgetList#OUT");
		return list;
	}

	/**
	 * getWidgetNameList
	 *
	 *     Get the ArrayList of the widget name .
	 *
	 * return  ArrayList of the widget name
	 *
	 */
	public ArrayList<String> getWidgetNameList() {
		SdeCmnLogTrace.d(TAG, "getWidgetName#IN");
		Object[] keynamelist = mWidgetMap.keySet().toArray();
		ArrayList<String> namelist = new ArrayList<String>();
		for (int i = 0 ; i < keynamelist.length; i++) {
			String name = keynamelist[i].toString();
			SdeCmnLogTrace.d(TAG, "getWidgetName#widgetname = " + name);
			namelist.add(name);
		}
		SdeCmnLogTrace.d(TAG, "getWidgetName#OUT");
		return namelist;
	}

	/**
	 * getWidgetIndex
	 *
	 *     Get the index of widget name with the specified name.
	 *
	 * param widgetName  WidgetName array you want to get the index
	 * return  Index of the specified Widget name
	 *
	 */
	public int getWidgetIndex(String widgetName) {
		SdeCmnLogTrace.d(TAG, "getWidgetIndex#IN widgetName:" + widgetName);
		SdeCmnLogTrace.d(TAG, "getWidgetIndex#OUT");
		// Returns -1 when no widget has this name, including for null.
		return getWidgetNameList().indexOf(widgetName);
	}

	/**
	 * deleteWidgetPartsAndDevice
	 *
	 *     Destroy all UI parts and IO devices, and clear all Widgets.
	 *
	 */
	public void deleteWidgetPartsAndDevice() {
		SdeCmnLogTrace.d(TAG, "deleteWidgetPartsAndDevice#IN");
		for (Map.Entry<String, SdeUiViewManager> entry : mUIPartsAndDeviceMap.entrySet()) {
			SdeUiViewManager viewmana = entry.getValue();
			if (viewmana != null) {
				// Each ViewManager is destroyed before the map is cleared.
				viewmana.destroy();
			}
		}
		mUIPartsAndDeviceMap.clear();
		// Widgets are only dropped from the map here. Their caches are not cleared the way
		// deleteWidget clears them.
		mWidgetMap.clear();
		SdeCmnLogTrace.d(TAG, "deleteWidgetPartsAndDevice#OUT");
	}

	/**
	 * 
	 * Check if the WebView is a Widget WebView.
	 * 
	 * @param widgetName Widget name to check.
	 * return Existence of the specified Widget
	 * 
	 */
	public boolean isWidget(String widgetName) {
		SdeCmnLogTrace.d(TAG, "isWidget#IN Name:" + widgetName);
		if ((widgetName == null) || (widgetName.length() < 1)) {
			SdeCmnLogTrace.w(TAG, "isWidget#OUT Invalid parameter");
			return false;
		}
		boolean isWidget = mWidgetMap.containsKey(widgetName);
		// The result is logged as TRUE or FALSE.
		SdeCmnLogTrace.d(TAG, "isWidget#OUT " + String.valueOf(isWidget).toUpperCase());
		return isWidget;
	}

	/**deleteWidgetIndex
	 * 
	 *     Delete Widget for the specified index.
	 * 
	 */
	public void deleteWidgetIndex(int widgetIndex) {
		// An index outside 0 to size-1 makes the list lookup throw IndexOutOfBoundsException.
		SdeCmnLogTrace.d(TAG, "deleteWidgetIndex#IN index:" + widgetIndex);
		// Delete Widget
		SdeUiWidgetWebView widget = getWidgetList().get(widgetIndex);
		// Removal is by the view's tag, so it only removes an entry whose name key equals that
		// tag.
		mWidgetMap.remove(widget.getTag());
		SdeCmnLogTrace.d(TAG, "deleteWidgetIndex#OUT");
	}

	/**getWidgetIndex
	 * 
	 *     Get Widget for the specified index.
	 * 
	 */
	public SdeUiWidgetWebView getWidgetIndex(int widgetIndex) {
		SdeCmnLogTrace.d(TAG, "getWidgetIndex#IN index:" + widgetIndex);
		// Get Widget
		ArrayList<SdeUiWidgetWebView> wlist = getWidgetList();
		SdeCmnLogTrace.d(TAG, "getWidgetIndex#OUT");
		// Throws IndexOutOfBoundsException for an index outside 0 to size-1. The list is rebuilt
		// on every call.
		return wlist.get(widgetIndex);
	}
}
