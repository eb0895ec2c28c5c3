/*
 * Shows the bundled open-source credits by loading an HTML file from the app's assets into the
 * layout's WebView.
 */
package com.zenlabex.jp.sbrowser4android.control;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.zenlabex.jp.sbrowser4android.R;

public class SdeCntlOssCreditsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oss_credits);
		WebView webViewCredit = (WebView) findViewById(R.id.webView);
		webViewCredit.loadUrl("file:///android_asset/oss_credits/Credits.html");
	}

}
