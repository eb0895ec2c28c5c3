/*
 * Base class for custom parts views that sit in a RelativeLayout (mPartsLayout) on the widget web
 * view's layout. setposition and setvisibility parse string parameters through getCoordination and
 * getVisibilityInfo, apply the result to mPartsLayout, and copy the raw strings into mParams, so
 * mParams keeps the last values applied. mPartsLayout must be set before either call, and destroy
 * detaches and clears both, after which a new layout is needed.
 */
package com.zenlabex.jp.sbrowser4android.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnErrorManager;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.util.HashMap;

/**
 * Interface for widget custom view.
 */
public abstract class SdeUiIFBase  extends SdeUiViewManager
{
	/** tag*/
	private final String TAG = this.getClass().getSimpleName();
	/** parameters array*/
	public HashMap<String, String> mParams = new HashMap<String, String>();
	/** visible state*/
	protected int mVisibility = View.VISIBLE;
	/** parts layout*/
	public RelativeLayout mPartsLayout = null;
	/** activity*/
	protected Context mContext = null;

    /** 
	 *  destroy.
	 */
	@Override
	public void destroy()
	{
		SdeCmnLogTrace.d(TAG, "destory#IN");
		// The parts layout is detached only when a widget web view is attached; it is then nulled
		// and the stored parameters are cleared either way.
		if(mWidgetWebView != null)
		{
			mWidgetWebView.mWidgetLayout.removeView(mPartsLayout);
		}
		mPartsLayout = null;
		mParams.clear();
		SdeCmnLogTrace.d(TAG, "destory#OUT");
	}
    
	/** 
	 *  set parts position.
	 *  
	 *  @param params x is parts x position, y is parts y position 
	 *  @return true: success, false: fail
	 */
	public boolean setposition(HashMap<String, String> params)
	{
		SdeCmnLogTrace.d(TAG, "setPosition#IN");
		if (!SdeUiUtility.checkParameter(params, "x", "y"))
		{
			SdeCmnLogTrace.w(TAG, "setPosition#OUT Invalid parameters");
			return false;
		}

		// A missing or unparsable value falls back to 0, so x="12", y="abc" gives (12, 0) and the
		// position is still applied.
		int[] coordination = getCoordination(params);

		LayoutParams layoutParams =
		    createParams(coordination[0], coordination[1], LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// mPartsLayout must be non-null here; destroy sets it to null.
		mPartsLayout.setLayoutParams(layoutParams);

		// The raw strings are stored, not the parsed ints, so a value such as "abc" is kept even
		// though 0 was applied.
		mParams.put("x", params.get("x"));
		mParams.put("y", params.get("y"));

		SdeCmnLogTrace.d(TAG, "setPosition#OUT TRUE");
		return true;
	}
	 
	/** 
	 * setvisibility<br/>
	 * if visibility is "false" than visibility is invisible
	 * 
	 * @param params visibility:display\uff1f
	 * @return true: success<br/>
			 false: fail
	 */
	public boolean setvisibility(HashMap<String, String> params)
	{
		SdeCmnLogTrace.d(TAG, "setVisibility#IN");
		if(!SdeUiUtility.checkParameter(params, "visibility"))
		{
			SdeCmnLogTrace.w(TAG, "setVisibility#OUT Invalid parameter");
			return false;
		}
		// Writing the field keeps mVisibility equal to the state last applied to the layout.
		mVisibility  = getVisibilityInfo(params);
		mPartsLayout.setVisibility(mVisibility);
		mParams.put("visibility", params.get("visibility"));
		SdeCmnLogTrace.d(TAG, "setVisibility#OUT TRUE");
		return true;
	}
	/** 
	 * get visibility state<br/>
	 * if visibility is "false", than visibility is invisible
	 * 
	 * @return View.VISIBLE or View.INVISIBLE
	 */
	public int getVisibilityInfo(HashMap<String, String> params)
	{
		SdeCmnLogTrace.d(TAG, "getVisibilityInfo#IN");
		// This local hides the field, so the method never changes mVisibility itself.
		int mVisibility = View.VISIBLE;
		// Only a case-insensitive "false" hides the view; a missing value, "0", "no" or "" stay
		// VISIBLE, and GONE is never returned.
		if(params.get("visibility")!= null && 
				"false".equalsIgnoreCase(params.get("visibility")))
		{
			mVisibility = View.INVISIBLE;
		}
		SdeCmnLogTrace.d(TAG, "getVisibilityInfo#OUT Visible:" + mVisibility);
		return mVisibility;
	}
	/** 
	 * getCoordination<br/>
	 * 
	 * @return int[0] - x, int[1] - y
	 */
	public int[] getCoordination(HashMap<String, String> params)
	{
		SdeCmnLogTrace.d(TAG, "getCoordination#IN");
		int coordination[] = {0, 0};
		// Each axis has its own try, so a bad x still lets y be parsed; Integer.valueOf rejects
		// values such as "1.5" or "" and the failure is passed to the error manager.
		try
		{
			if(params.get("x")!= null)
			{
				coordination[0] = Integer.valueOf(params.get("x"));
			}
		}
		catch (Exception exception)
		{
			SdeCmnLogTrace.w(TAG, "getCoordination# Can't get X value", exception);
			HashMap<String, String>  map = new HashMap<String, String>();
			map.put("exceptionMsg", exception.getMessage());
			SdeCmnErrorManager.handleError(14, 999999, map);
		}
		try
		{
			if(params.get("y")!= null)
			{
				coordination[1] = Integer.valueOf(params.get("y"));
			}
		}
		catch (Exception exception)
		{
			SdeCmnLogTrace.w(TAG, "getCoordination# Can't get Y value", exception);
			HashMap<String, String>  map = new HashMap<String, String>();
			map.put("exceptionMsg", exception.getMessage());
			SdeCmnErrorManager.handleError(14, 999999, map);
		}
		SdeCmnLogTrace.d(TAG, "getCoordination#OUT Coordaination:(" + coordination[0] + "," + coordination[1] + ")");
		return coordination;
	}
	
	/** 
	 * getSize<br/>
	 * 
	 * @return int[0] - width, int[1] - height
	 */
	public int[] getSize(HashMap<String, String> params)
	{
		SdeCmnLogTrace.d(TAG, "getSize#IN");
		int coordination[] = {0, 0};
		// Width and height share one try, so width="abc", height="50" stops before height is read
		// and leaves {0, 0}.
		try
		{
			if(params.get("width")!= null)
			{
				coordination[0] = Integer.valueOf(params.get("width"));
			}
			if(params.get("height")!= null)
			{
				coordination[1] = Integer.valueOf(params.get("height"));
			}
		}
		catch (Exception exception)
		{
			SdeCmnLogTrace.w(TAG, "getSize# Can't get size value", exception);
			HashMap<String, String>  map = new HashMap<String, String>();
			map.put("exceptionMsg", exception.getMessage());
			SdeCmnErrorManager.handleError(14, 999999, map);
		}
		// Both sides must be positive or null is returned, so callers must check for null; for
		// example width=100, height=0 gives null.
		if(coordination[0] <= 0 || coordination[1] <= 0)
		{
			SdeCmnLogTrace.w(TAG, "getSize#OUT Invalid size:(" + coordination[0] + ":" + coordination[1] + ")");
			return null;
		}
		SdeCmnLogTrace.d(TAG, "getSize#OUT Size:(" + coordination[0] + ":" + coordination[1] + ")");
		return coordination;
	}
	/**
	 * setcallback<br/>
	 * 
	 * @return always false
	 */
	public boolean setcallback(HashMap<String, String> params) 
	{
		// The parameters are ignored and nothing is registered.
		return false;
	}
}
