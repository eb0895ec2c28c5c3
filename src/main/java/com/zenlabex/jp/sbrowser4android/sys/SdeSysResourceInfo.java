package com.zenlabex.jp.sbrowser4android.sys;

import android.content.Context;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnErrorManager;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiUtility;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * get resource info.
 *
 */
public class SdeSysResourceInfo
{
	/**tag*/
    private final String TAG = this.getClass().getSimpleName();
	/**activity*/
	protected Context mContext = null;
	/**public class: get information*/
	private static final String PUB_CLASS_NAME = "com.zenlabex.jp.sbrowser4android.pub.sys.SdeSysResourceInfoPub";
	/** web view*/
	private SdeUiWidgetWebView widgetView = null;
	/**function for call back*/
    private String callback = "";
	/**
	 * get resource info<br/>
	 *
	 * @param widgetView widget which call this
	 * @param functionName function in PUB_CLASS which get the infromation
	 * @param mParams parameter 
	 * @return true invoke sucessful<br/>
	 * 			false error
	 */
	public boolean getInfo(SdeUiWidgetWebView widgetView, String functionName, HashMap<String, String> mParams)
	{
		SdeCmnLogTrace.d(TAG, "getInfo#IN" + functionName);
		// The function name is checked before it is used for reflection, so an invalid name never
		// reaches callFunction.
		if(!SdeUiUtility.validateParameter(functionName))
		{
			SdeCmnLogTrace.d(TAG, "callFunction#OUT Invalid function name");
			return false;
		}
		//get call back function
        callback = mParams.get("callback");
        // The web view must be stored before callFunction, which reads it to configure the new
        // instance.
        this.widgetView = widgetView;
        //initialization
        setContext(widgetView.mActivity.getApplicationContext());
        //call function
        boolean returnValue = callFunction(functionName);
        SdeCmnLogTrace.d(TAG, "getInfo#OUT");
        return returnValue;
	}
	/**
	 * setInfoToJavascript<br/>
	 * do java script with clientwidget and assigned function name and status
	 * 
	 * @param info information passed to the callback
	 * @see com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView#doJavaScript
	 */
	public void setInfoToJavascript(String info)
	{
	    SdeCmnLogTrace.d(TAG, "setInfoToJavascript#IN");
	    try
        {
            // The callback name comes from the "callback" parameter; if that key is missing it is
            // null here.
            widgetView.doJavaScript(callback, false, new String[]{info});
        }
        catch(Exception exception)
        {
            SdeCmnLogTrace.w(TAG, "setInfoToJavascript# doJavascript failed", exception);
            HashMap<String, String> parameter = new HashMap<String, String>();
            parameter.put("language", exception.getMessage());
            SdeCmnErrorManager.handleError(22, 1, parameter);
        }
        SdeCmnLogTrace.d(TAG, "setInfoToJavascript#OUT");
	}
	
	/**
	 * call function<br/>
	 * 
	 * @param functionName function in PUB_CLASS to call
	 * @return true :success 
	 * 			false : fail
	 */
	public boolean callFunction(String functionName)
	{
	    SdeCmnLogTrace.d(TAG, "callFunction#IN" + functionName);
        boolean returnValue = false;
        try
        {
            // The class named by PUB_CLASS_NAME must extend this class, or the cast below throws
            // ClassCastException and the call is reported as failed.
            Class<?> cls = Class.forName(PUB_CLASS_NAME);
            
            // Each call works on a fresh instance, so nothing set on it survives between calls.
            Object obj = cls.newInstance();
            
            ((SdeSysResourceInfo)obj).setContext(widgetView.mActivity.getApplicationContext());
            ((SdeSysResourceInfo)obj).setCallBack(callback);
            ((SdeSysResourceInfo)obj).setWidgetWebView(widgetView);
            
            // getMethod finds only public methods that take no arguments; an unknown name throws
            // NoSuchMethodException and ends in the catch below, not in the else branch.
            Method method = cls.getMethod(functionName);
            if(method != null)
            {
                // Any exception thrown inside the invoked method arrives wrapped in
                // InvocationTargetException and is reported as a failed call.
                method.invoke(obj);
                returnValue = true;
            }
            else
            {
                returnValue = false;
                SdeCmnLogTrace.w(TAG, "callFunction# No method:" + functionName);
            }
        }
        catch(Exception exception)
        {
            returnValue = false;
            SdeCmnLogTrace.w(TAG, "callFunction# Call function failed", exception);
            HashMap<String, String> parameter = new HashMap<String, String>();
            parameter.put("language", exception.getMessage());
            // Errors are reported under the key "language", whose value is the exception message
            // and may be null.
            SdeCmnErrorManager.handleError(22, 1, parameter);
        }
        SdeCmnLogTrace.d(TAG, "callFunction#OUT " + String.valueOf(returnValue).toUpperCase());
        return returnValue;
	}
	/**
    *  set context<br/>
    *  
    */
	protected void setContext(Context con)
	{
		SdeCmnLogTrace.d(TAG, "setContext#IN");
		mContext = con;
		SdeCmnLogTrace.d(TAG, "setContext#OUT");
	}
	/**
    *  set callback<br/>
    *  
    */
	protected void setCallBack(String callback)
	{
		SdeCmnLogTrace.d(TAG, "setCallBack#IN");
		this.callback = callback;
		SdeCmnLogTrace.d(TAG, "setCallBack#OUT");
	}
	/**
    *  set webview<br/>
    *  
    */
	protected void setWidgetWebView(SdeUiWidgetWebView view)
	{
		SdeCmnLogTrace.d(TAG, "setWidgetWebView#IN");
		widgetView = view;
		SdeCmnLogTrace.d(TAG, "setWidgetWebView#OUT");
	}
}
