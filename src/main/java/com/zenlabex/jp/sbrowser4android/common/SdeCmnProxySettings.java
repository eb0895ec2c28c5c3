/*
 * Applies a proxy host, port and exclusion list to the Java system properties and to the WebView
 * network stack. The public setProxy reads the values from the activity's security profile, fills
 * in defaults and calls the private setProxy, which always sets system properties and then picks a
 * route by API level. Before ICS it writes mProxyHost into the request queue of
 * android.webkit.Network. On ICS up to before KitKat it sends a ProxyProperties object to
 * WebViewCore. From KitKat on it calls onReceive directly on every registered receiver whose class
 * name contains ProxyChangeListener. Each route reaches hidden framework members by reflection,
 * and any lookup failure is thrown back to the caller.
 */
package com.zenlabex.jp.sbrowser4android.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.util.ArrayMap;
import android.webkit.WebView;

import com.zenlabex.jp.sbrowser4android.control.SdeCntlActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.http.HttpHost;

/**
 * プロキシ設定値管理用ユーティリティクラス
 */
public class SdeCmnProxySettings {
    private static final String TAG = "SdeCmnProxySettings";
    static final int PROXY_CHANGED = 193;

    /**
     * getDeclaredField only sees fields declared on the object's exact runtime class, not
     * inherited ones, so a field that lives in a superclass raises NoSuchFieldException.
     */
    private static Object getDeclaredField(Object object, String name) 
        throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static Object getRequestQueue(Context ctx) 
        throws Exception
    {
        Object ret = null;
        // Class.forName throws ClassNotFoundException when the class is absent, so on releases
        // without it the exception reaches resetProxy or setProxy.
        Class networkClass = Class.forName("android.webkit.Network");
        if (networkClass != null) {
            // The Class object is passed as the target, which makes invokeMethod call the static
            // getInstance(Context).
            Object networkObj = invokeMethod(networkClass, "getInstance", new Object[]{ctx}, Context.class);
            if (networkObj != null) {
                ret = getDeclaredField(networkObj, "mRequestQueue");
            }
        }
        return ret;
    }

    private static Object invokeMethod(Object object, String methodName, Object[] params, Class... types) 
        throws Exception
    {
        // A Class argument means a static call on that class; any other object means an instance
        // call on its runtime class. getMethod only finds public methods, including inherited
        // ones.
        Class cls = object instanceof Class ? (Class) object : object.getClass();
        Object out = null;
        // With the varargs declaration, a call without types passes an empty array rather than
        // null, so the no-argument branch is reached only when null is passed explicitly.
        if (types != null) {
            Method method = cls.getMethod(methodName, types);
            out =  method.invoke(object, params);
        } else {
            Method method = cls.getMethod(methodName);
            out = method.invoke(object);
        }
        
        return out;
    }

    /**
     * プロキシを切断する
     * 
     * @param ctx Contextインスタンス
     */
    public static void resetProxy(Context ctx) 
        throws Exception
    {
        // Setting mProxyHost to null removes the proxy from the pre-ICS request queue. resetProxy
        // does not touch the system properties.
        Object requestQueueObject = getRequestQueue(ctx);
        if (requestQueueObject != null) {
            setDeclaredField(requestQueueObject, "mProxyHost", null);
        }    
    }

    private static void setDeclaredField(Object object, String name, Object value) 
        throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException 
    {
        if (value != null) {
            SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "name = " + name + " value = " + value);
        }
        // Like getDeclaredField, this only finds fields declared directly on the object's class.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }
    
    private static void setProxy(Context ctx, WebView webview, String host, int port, String url) 
        throws Exception 
    {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        /* no matter what Android version is prepare system propertues */
        setSystemProperties(host, port, url);

        // check api level
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            SdeCmnLogTrace.d(new Throwable().getStackTrace());
            Object requestQueueObject = getRequestQueue(ctx);
            if (requestQueueObject != null) {
                //Create Proxy config object and set it into request Q
                HttpHost httpHost = new HttpHost(host, port, "http");
                setDeclaredField(requestQueueObject, "mProxyHost", httpHost);
                SdeCmnLogTrace.d(new Throwable().getStackTrace());
            }                
            SdeCmnLogTrace.d(new Throwable().getStackTrace());
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){  // Lower than KitKat
            setICSProxy(host, port, url);
            Thread.sleep(100L);
            SdeCmnLogTrace.d(new Throwable().getStackTrace());            
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){        // KitKat
            setKitKatWebViewProxy(webview, host, port, url);
            SdeCmnLogTrace.d(new Throwable().getStackTrace());            
        } else { // later than KitKat
            setLollipopWebViewProxy(webview, host, port, url);
        }        
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    private static void setICSProxy(String host, int port, String exclusionList) throws ClassNotFoundException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        // Both hidden classes must load, or ClassNotFoundException is thrown before anything is
        // sent.
        Class webViewCoreClass = Class.forName("android.webkit.WebViewCore");
        Class proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
        if (webViewCoreClass != null && proxyPropertiesClass != null) {

            SdeCmnLogTrace.dOut(new Throwable().getStackTrace());

            Method sendStaticMessage = webViewCoreClass.getDeclaredMethod("sendStaticMessage",int.class, Object.class);
            Constructor proxyPropertiesConstructor = proxyPropertiesClass.getConstructor(String.class, int.class, String.class);

            sendStaticMessage.setAccessible(true);
            proxyPropertiesConstructor.setAccessible(true);

            //Create Proxy config object and set it into request Q
            Object ProxyPropertiesInstance = proxyPropertiesConstructor.newInstance(host, port, exclusionList);
            sendStaticMessage.invoke(null, PROXY_CHANGED, ProxyPropertiesInstance);
            SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
        }
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());

    }

    public static void setKitKatWebViewProxy(WebView wv, String host, int port, String exclusionList) throws Exception{
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        // get application of webview
        Context appContext = wv.getContext().getApplicationContext();
        
        // get class of application
        Class<?> applicationClazz = Class.forName("android.app.Application");
        
        // get field of LoadedApck from Application
        Field mLoadedApkField = applicationClazz.getDeclaredField("mLoadedApk");
        mLoadedApkField.setAccessible(true);

        // get field reference of LoadedApk from  LoadedApk in Application
        Object mloadedApk = mLoadedApkField.get(appContext);

        // get field mReceivers of LoadedApk
        Field mReceiversField = Class.forName("android.app.LoadedApk").getDeclaredField("mReceivers");
        mReceiversField.setAccessible(true);
        
        // get value of mReceiveField
        ArrayMap<?,?> currentReceiversList = (ArrayMap<?,?>) mReceiversField.get(mloadedApk);
        
        // Each value is itself an ArrayMap whose keys are the receiver objects registered for one
        // context, so both levels are walked.
        for(Object activeReceivers: currentReceiversList.values()) {
            SdeCmnLogTrace.d(new Throwable().getStackTrace());
            for(Object receiver: ((ArrayMap<?,?>) activeReceivers).keySet()) {
                SdeCmnLogTrace.d(new Throwable().getStackTrace());
                Class<?> clazz = receiver.getClass();
                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "clazz = " + clazz.getName());
                // A substring match is used, so any receiver class whose name includes
                // ProxyChangeListener, inner classes among them, gets the call; if none is found
                // the method returns without changing anything.
                if (clazz.getName().contains("ProxyChangeListener")) {
                    SdeCmnLogTrace.d(new Throwable().getStackTrace());
                    Method onReceiveMethod = clazz.getDeclaredMethod("onReceive", Context.class, Intent.class);
                    Intent intent = new Intent(android.net.Proxy.PROXY_CHANGE_ACTION);

                    Class nwProxyPropertiesClass = Class.forName("android.net.ProxyProperties");
                    Constructor proxyPropertiesConstructor = nwProxyPropertiesClass.getConstructor(String.class, int.class, String.class);
                    proxyPropertiesConstructor.setAccessible(true);

                    Object proxyPropertiesObj = proxyPropertiesConstructor.newInstance(host, port, exclusionList);
                    Parcelable pro = (Parcelable) proxyPropertiesObj;

                    // The proxy object goes under the "proxy" extra of a PROXY_CHANGE_ACTION
                    // intent, and the listener's onReceive is invoked directly with the
                    // application context instead of through a broadcast.
                    intent.putExtra("proxy", pro);
                    onReceiveMethod.invoke(receiver, appContext, intent);
                    SdeCmnLogTrace.d(new Throwable().getStackTrace());
                }
                SdeCmnLogTrace.d(new Throwable().getStackTrace());
            }
            SdeCmnLogTrace.d(new Throwable().getStackTrace());
        }
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    public static void setLollipopWebViewProxy(final WebView webView, final String host, final int port, final String exclusionList) throws Exception {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        // get application of webview
        Context appContext = webView.getContext().getApplicationContext();
        
        // get class of application
        Class<?> applicationClazz = Class.forName("android.app.Application");
        
        // get field of LoadedApck from Application
        Field mLoadedApkField = applicationClazz.getDeclaredField("mLoadedApk");
        mLoadedApkField.setAccessible(true);

        // get field reference of LoadedApk from  LoadedApk in Application
        Object mloadedApk = mLoadedApkField.get(appContext);

        // get field mReceivers of LoadedApk
        Field mReceiversField = Class.forName("android.app.LoadedApk").getDeclaredField("mReceivers");
        mReceiversField.setAccessible(true);
        
        // get value of mReceiveField
        @SuppressWarnings("unchecked")
        ArrayMap<?,?> receivers = (ArrayMap<?,?>) mReceiversField.get(mloadedApk);
        
        SdeCmnLogTrace.d(new Throwable().getStackTrace(), "receivers = " + receivers);
        for (Object activeReceivers: receivers.values()) {
            for(Object receiver: ((ArrayMap<?,?>) activeReceivers).keySet()) {
                Class<?> clazz = receiver.getClass();
                if (clazz.getName().contains("ProxyChangeListener")) {
                    Method onReceiveMethod = clazz.getDeclaredMethod("onReceive", Context.class, Intent.class);
                    Intent intent = new Intent(android.net.Proxy.PROXY_CHANGE_ACTION);

                    // Here the proxy object is built from android.net.ProxyInfo instead of
                    // ProxyProperties.
                    Class nwProxyPropertiesClass = Class.forName("android.net.ProxyInfo");
                    Constructor proxyPropertiesConstructor = nwProxyPropertiesClass.getConstructor(String.class, int.class, String.class);
                    proxyPropertiesConstructor.setAccessible(true);

                    Object proxyPropertiesObj = proxyPropertiesConstructor.newInstance(host, port, exclusionList);
                    Parcelable pro = (Parcelable) proxyPropertiesObj;

                    intent.putExtra("proxy", pro);
                    onReceiveMethod.invoke(receiver, appContext, intent);
                    SdeCmnLogTrace.d(new Throwable().getStackTrace());
                }
            }
        }        
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    private static void setSystemProperties(String host, int port, String exclusionList) {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "host = " + host + " port = " + port + " exclusionList = " + exclusionList);

        // A null host is written as an empty string, because System.setProperty rejects null
        // values.
        if (host != null) {
            System.setProperty("http.proxyHost", host);
            System.setProperty("https.proxyHost", host);
            SdeCmnLogTrace.d(new Throwable().getStackTrace());
        } else {
            System.setProperty("http.proxyHost", "");
            System.setProperty("https.proxyHost", "");
            SdeCmnLogTrace.d(new Throwable().getStackTrace());
        }
        // The port is always written as decimal text, including the 0 that the public setProxy
        // uses when there is no host.
        System.setProperty("http.proxyPort", port + "");
        System.setProperty("https.proxyPort", port + "");
        
        if (exclusionList != null) {
            // nonProxyHosts separates entries with '|', so "a.example,b.example" becomes
            // "a.example|b.example"; a null list clears the property.
            System.setProperty("http.nonProxyHosts", exclusionList.replace(",", "|"));
            System.setProperty("https.nonProxyHosts", exclusionList.replace(",", "|"));
            SdeCmnLogTrace.d(new Throwable().getStackTrace());
        } else {
            System.setProperty("http.nonProxyHosts", "");
            System.setProperty("https.nonProxyHosts", "");
            SdeCmnLogTrace.d(new Throwable().getStackTrace());
        }
        if (host != null && exclusionList != null) {
            SdeCmnLogTrace.dOut(new Throwable().getStackTrace(), "host = " + host + " port = " + port + " exclusionList = " + exclusionList);
        }
    }

    public static void setProxy(SdeCntlActivity ctx, WebView webview) 
        throws Exception 
    {
        SdeCmnLogTrace.d(TAG, "setProxy#IN");
        // A proxy_setting of 0 skips everything, including the system properties, so values set
        // earlier stay as they were.
        if (ctx.getmSecurityProfileParser().getProxy_setting() != 0){
            /* only if there is a webview */
            if(webview != null) {
                Thread.sleep(100L); // 100ミリ秒待機
                String proxyHost  = null;
                int proxyPort  = -1;
                String proxyExclusionList = null;
    
                proxyHost = ctx.getmSecurityProfileParser().getProxy_host();
                proxyPort = ctx.getmSecurityProfileParser().getProxy_port();
                
                //if no port is provided, taking default port
                if (proxyHost != null && proxyPort == -1){
                    proxyPort = 80;
                } else if (proxyHost == null){
                    proxyHost = "";
                    proxyPort = 0;
                }
                // The exclusion list is passed through unchanged; the comma conversion happens in
                // setSystemProperties.
                proxyExclusionList = ctx.getmSecurityProfileParser().getExclusionList();
                setProxy(ctx, webview, proxyHost, proxyPort, proxyExclusionList);
            }
        }
        SdeCmnLogTrace.d(TAG, "setProxy#IN");
    }
}
