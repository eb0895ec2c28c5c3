package com.zenlabex.jp.sbrowser4android.ui.parts;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Enter拾得時の独自処理を行うメソッドを実装するクラス<br>
 *
 */
public class SdeUiCustomEditText extends EditText {

	/**
	 * Static, so one title is shared by all instances and outlives them.
	 */
	private static String mTitle;

	private Context mContext;

	public SdeUiCustomEditText(Context context) {
		super(context);
		mContext = context;
	}

	public SdeUiCustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// 戻るキー押下時はテキストを再設定し、イベントを消費する
				setText(getText());
				return true;
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}

	/**
	 * URLコンプリートを行う<br>
	 *
	 * @param なし
	 */
	public String complementUrl() {
		String inputText = getText().toString();

		if (inputText != null && inputText.length() > 0) {
			if (inputText.startsWith("http://") == false && inputText.startsWith("https://") == false && inputText.startsWith("offline://") == false && inputText.startsWith("file://") == false) {
				inputText = "http://" + inputText;
			}
		}

		setText(inputText);

		return inputText;
	}

	/**
	 * Googleを利用したフリーワード検索URlの作成。<br>
	 *
	 * @param なし
	 * @return Googleを利用したフリーワード検索URL
	 */
	public String createGoogleSearchUrl() {
		String keyword = getText().toString();
		// Uri.encode percent-encodes the keyword, e.g. a b becomes a%20b.
		return "https://www.google.co.jp/m/search?hl=ja&q=" + Uri.encode(keyword);

	}

	/**
	 * ソフトキーボードを非表示にする。<br>
	 *
	 */
	public void hideKeybord() {
		InputMethodManager imemanager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imemanager.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void setTitle(String title) {
		mTitle = title;
	}

	public static String getTitle() {
		return mTitle;
	}

}
