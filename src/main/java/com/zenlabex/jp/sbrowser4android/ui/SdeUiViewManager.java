/*
 * Base for views attached to a host web view. Subclasses implement destroy() and may override
 * create(). callFunction() calls, by name through reflection, any public method of the concrete
 * class that takes one HashMap<String, String>. createParams() builds RelativeLayout parameters
 * that place a child at an x/y offset in the parent.
 */
package com.zenlabex.jp.sbrowser4android.ui;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFBase;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * WebViewに直接接続されるViewクラス拡張用
 * ViewManagerクラス拡張用の抽象クラス
 *
 */
public abstract class SdeUiViewManager extends SdeCmnIFBase {

    /**
     * 呼び出し可能コンテンツのViewクラス
     */
    public SdeUiWidgetWebView mWidgetWebView = null;

    /**
     * ログ出力用タグ
     */
    private static final String TAG = "SdeUiViewManager";

    /**
     * Fill_Parent
     */
    public static final int FP = ViewGroup.LayoutParams.FILL_PARENT;

    /**
     * Wrap_Content
     */
    public static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * コンストラクタ
     */
    public SdeUiViewManager() {
    }

    /**
     * 指定名のメソッドをリフレクションで呼び出す
     * @param name 呼び出すメソッド名
     * @param args メソッドに渡す引数
     * @return 処理結果
     */
    public boolean callFunction(final String name, final HashMap<String, String> args) {
        SdeCmnLogTrace.d(TAG, "callFunction#IN");
        boolean ret = false;

        /** 関数名チェック */
        if (!SdeUiUtility.validateParameter(name)) {
            SdeCmnLogTrace.d(TAG, "callFunction#OUT Invalid function name");
            // A name that fails validation stops here, before any reflective lookup.
            return false;
        }

        try {
            Class cls = getClass();
            // getMethod finds only public methods, inherited ones included, whose single parameter
            // type is exactly HashMap. A method declared with Map does not match; it throws
            // NoSuchMethodException, which the catch handles, so the result is false.
            Method func = cls.getMethod(name, HashMap.class);
            if (func != null) {
                // The invoked method's return value is discarded. A result of true means only that
                // the call did not throw, and exceptions from the target arrive wrapped in
                // InvocationTargetException.
                func.invoke(this, args);
                ret = true;
            } else {
                SdeCmnLogTrace.w(TAG, "callFunction# No method:" + name);
            }
        } catch (Exception e) {
            SdeCmnLogTrace.w(TAG, "callFunction# Call function failed", e);
        }
        SdeCmnLogTrace.d(TAG, "callFunction#OUT " + String.valueOf(ret).toUpperCase());
        return ret;
    }

    /**
     * ViewクラスのWebViewへの展開処理
     *
     * @param parent 親WebView
     * @param args   JSONのPropertyObject
     * @return 処理結果
     *
     */
    public boolean create(final SdeUiWidgetWebView parent, final HashMap<String, String> args) {
        // The default attaches nothing and reports false. Subclasses that can attach themselves
        // override it.
        return false;
    }

    /**
     * WebViewへの展開破棄処理
     */
    abstract public void destroy();

    /**
     * 親Viewに対する情報を作成
     *
     * @param x     X位置
     * @param y     Y位置
     * @param width 幅
     * @param height    高さ
     * @return 処理結果
     */
    public static RelativeLayout.LayoutParams createParams(
            final int x, final int y, final int width, final int height) {
        SdeCmnLogTrace.d(TAG, "createParams#IN X:" + x + ",Y:" + y + ",Width:" + width + ",Height:" + height);

        // Width and height may be pixel sizes or the FP and WC constants.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(width, height);
        RelativeLayout.LayoutParams oLayout = new RelativeLayout.LayoutParams(lp);
        // x and y become the left and top margins. For example, createParams(10, 20, WC, 100)
        // places the child 10 px from the left and 20 px from the top.
        oLayout.setMargins(x, y, 0, 0);

        SdeCmnLogTrace.d(TAG, "createParams#OUT");
        return oLayout;
    }
}
