/*
 * Embeds a web view wrapper inside a RelativeLayout part that is placed in the owning widget's
 * layout. create reads "url", "width" and "height" (plus optional "name"), plus position and
 * visibility through base class helpers, then stores the request in mParams. seturl and setsize
 * act on the view built by create, so create must succeed before either is called; setsize reuses
 * the stored position from mParams. setcallback is rejected.
 */
package com.zenlabex.jp.sbrowser4android.ui.parts;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.layout.SdeLayoutParser;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiIFBase;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiUtility;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWebViewWrapper;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import java.util.HashMap;

/**
 * WebViewのラッパークラス<br>
 *
 */
public class SdeUiWebView extends SdeUiIFBase {

	private final String TAG	 = getClass().getSimpleName();

	private SdeUiWebViewWrapper mWebView = null;

	/**
	 * コンストラクタ<br>
	 *
	 * @param context Contextクラス
	 */
	public SdeUiWebView(Context context) {
		mContext = context;
	}

	/**
	 * WebView部品を生成するメソッド<br>
	 *
	 * @param widgetWebView 本クラスを生成したSdeUiWidgetWebViewクラス
	 * @param request HTTPリクエストのパラメータ
	 *
	 * @return 成功時:true  失敗時:false
	 */
	@Override
	public boolean create(SdeUiWidgetWebView widgetWebView, HashMap<String, String> request) {

		SdeCmnLogTrace.d(TAG, "create#IN");

		if ( !SdeUiUtility.checkParameter(request, "url", "width", "height") ) {
			SdeCmnLogTrace.w(TAG, "create#OUT Invalid parameters" );
			return false;
		}

		String url = request.get("url");
		// Position is read from the request without a null check, while the size must parse or the
		// part is not created.
		int[] coordination = getCoordination(request);
		int[] size = getSize(request);
		if (size == null) {
			SdeCmnLogTrace.w(TAG, "create#OUT Invalid size" );
			return false;
		}
		String webName = request.get("name");
		// The optional "name" is passed through as is; a missing name gives null.
		mWebView = new SdeUiWebViewWrapper(mContext, widgetWebView.mActivity, webName);
		mWebView.loadUrl(url);

		//サイズ設定
		RelativeLayout.LayoutParams partsParam = new RelativeLayout.LayoutParams(size[0], size[1]);
		// The web view is pinned to the container's left edge; the container itself carries the
		// position.
		partsParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mWebView.setLayoutParams(partsParam);

		mPartsLayout = new RelativeLayout(mContext);
		// The container wraps the web view's size, so the width and height set on the web view
		// decide the part's footprint.
		mPartsLayout.setLayoutParams(createParams(coordination[0], coordination[1], ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mVisibility = getVisibilityInfo(request);
		mPartsLayout.setVisibility(mVisibility);
		mPartsLayout.setBackgroundColor(SdeLayoutParser.getBackgroundColor());		//背景色を設定する

		mPartsLayout.addView(mWebView);

		widgetWebView.mWidgetLayout.addView(mPartsLayout);

		// The request is kept so later calls such as setsize can reuse its coordinates.
		mParams.putAll(request);
		mWidgetWebView = widgetWebView;

		SdeCmnLogTrace.d(TAG, "create#OUT TRUE");

		return true;
	}

	/**
	 * 取得するURLを設定するメソッド<br>
	 *
	 * @param urlMap HTTPリクエストのパラメータ
	 *
	 * @return 成功時:true  失敗時:false
	 */
	public boolean seturl(HashMap<String, String> urlMap) {

		SdeCmnLogTrace.d(TAG, "setUrl#IN");

		if ( !SdeUiUtility.checkParameter(urlMap, "url") ) {
			SdeCmnLogTrace.w(TAG, "setUrl#OUT Invalid parameter" );
			return false;
		}

		String url = urlMap.get("url");

		// Assumes create has already built mWebView; no layout or size change is made here.
		mWebView.loadUrl(url);

		SdeCmnLogTrace.d(TAG, "setUrl#OUT TRUE");

		return true;
	}

	/**
	 * WebViewのサイズ変更<br>
	 *
	 * @param sizeMap HTTPリクエストのパラメータ
	 *
	 * @return 成功時:true  失敗時:false
	 */
	public boolean setsize(HashMap<String, String> sizeMap) {

		SdeCmnLogTrace.d(TAG, "setSize#IN");

		if ( !SdeUiUtility.checkParameter(sizeMap, "width", "height") ) {
			SdeCmnLogTrace.w(TAG, "setSize#OUT Invalid parameters" );
			return false;
		}

		// Position comes from the stored create request, not from sizeMap, so a resize cannot move
		// the part.
		int[] coordination = getCoordination(mParams);
		int[] size = getSize(sizeMap);
		if (size == null) {
			SdeCmnLogTrace.w(TAG, "setSize#OUT Invalid size" );
			return false;
		}

		//サイズ設定
		RelativeLayout.LayoutParams partsParam = new RelativeLayout.LayoutParams(size[0], size[1]);

		mWebView.setLayoutParams(partsParam);
		mPartsLayout.setLayoutParams(createParams(coordination[0], coordination[1], ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		SdeCmnLogTrace.d(TAG, "setSize#OUT TRUE");

		return true;
	}

	/**
	 * コールバック関数を設定するメソッド（未対応）<br>
	 *
	 * @param callbackMap HTTPリクエストのパラメータ
	 *
	 * @return 常にfalse
	 */
	@Override
	public boolean setcallback(HashMap<String, String> callbackMap) {
		SdeCmnLogTrace.w(TAG, "setCallback#IN/OUT Not support setCallback");

		return false;
	}
}
