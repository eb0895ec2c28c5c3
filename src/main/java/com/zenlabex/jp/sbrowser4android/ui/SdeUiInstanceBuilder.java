package com.zenlabex.jp.sbrowser4android.ui;

import android.content.Context;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.ui.parts.SdeUiWebView;

import java.util.HashMap;

/**
 * create parts and device
 *
 */
public class SdeUiInstanceBuilder
{
    /**tag*/
	private static final String TAG = "SdeInstanceBuilder";
	/**
	 * constructor function.
	 */
	private SdeUiInstanceBuilder()
    {
        //cannot use
    }
	/**
     * create different class according to different parts name
     * 
     * @param widgetWebView client widget
     * @param classtype parts id
     * @param params parts info prepare for init parts 
     * @return new instance of the class type. if not success, will return null
     */
	public static SdeUiViewManager createPartsOrDevice(
									SdeUiWidgetWebView widgetWebView, 
									int classtype, 
									HashMap<String, String> params)
	{
	    SdeCmnLogTrace.d(TAG, "createPartsOrDevice#IN");
	    if(widgetWebView == null)
	    {
	        SdeCmnLogTrace.w(TAG, "createPartsOrDevice#OUT Widget is null");
	        return null;
	    }
	    String devicename = params.get("name");
	    // Names must be unique: if a parts or device with this name is already registered, nothing
	    // new is created. A missing name looks it up as null.
	    if(widgetWebView.mActivity.mWidgetManager.getPartsOrDevice(devicename) != null)
	    {
	        SdeCmnLogTrace.w(TAG, "createPartsOrDevice#OUT Has been created：" + devicename);
	        return null;
	    }
	    Context context = widgetWebView.mActivity.getApplicationContext();
	    SdeUiViewManager view = null;
	    // 1: web view parts
	    if(classtype == 1)
	    {
	        SdeCmnLogTrace.d(TAG, "createPartsOrDevice# Webview");
	        view = new SdeUiWebView(context);
	    }
	    else
	    {
	        view = null;
	        SdeCmnLogTrace.w(TAG, "createPartsOrDevice#OUT Unknown id:" + classtype);
	        return null;
	    }
	    if(view != null)
	    {
	       // A view whose create step fails is dropped and never returned to the caller.
	       boolean success = view.create(widgetWebView, params);
	       if(!success)
	       {
	           view = null;
	           SdeCmnLogTrace.w(TAG, "createPartsOrDevice#OUT Create failed");
	           return null;
	       }
	    }
	    SdeCmnLogTrace.d(TAG, "createPartsOrDevice#OUT " + view.getClass().getSimpleName());
		return view;
			
	}
}
