/*
 * Shows the open tabs held in the shared static TAB_WIDGET_MANAGER in a NavTabScroller, starting
 * at the tab position passed in the launching intent. Swiping a tab away closes and destroys its
 * web view, removes it from the manager and shifts the remembered selected position so it still
 * points at the same tab. Pressing back, or a call to selectTab, returns the chosen position to
 * the caller as an activity result under SELECT_TAB_POSITION and finishes. TAB_WIDGET_MANAGER must
 * be assigned before this activity starts, since onCreate hands it straight to the adapter.
 */
package com.zenlabex.jp.sbrowser4android.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogOperation;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetManager;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;
import com.zenlabex.jp.sbrowser4android.ui.tab.NavTabScroller;
import com.zenlabex.jp.sbrowser4android.ui.tab.TabAdapter;

/**
 * SdeCntlTabActivity
 * 
 * タブ一覧画面のコントロールするActivity
 *
 */
public class SdeCntlTabActivity extends SdeCntlActivity {
	/** ログ用TAG */
	private final String TAG = getClass().getSimpleName();

	/**
	 * Static, so the launching code must assign it before starting this screen; every tab
	 * operation here reads and changes this one shared manager.
	 */
	public static SdeUiWidgetManager TAB_WIDGET_MANAGER;

	private NavTabScroller mScroller;
	
	/** 選択タブのポジション */
	private int     position = 0;
	/**
	 * True when there is no launch intent or it lacks the LAUNCHER category; decides whether
	 * removing the last tab shows the finish message.
	 */
	private boolean isHomeApp = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdeCmnLogTrace.d(TAG , "onCreate#IN");

        setContentView(R.layout.nav_screen);
        
        
        this.isHomeApp = true;
        // A null launch intent keeps isHomeApp true; otherwise the category check on the next line
        // decides it.
        if (getBaseContext().getPackageManager().getLaunchIntentForPackage(getPackageName()) != null) {
            this.isHomeApp = getBaseContext().getPackageManager().getLaunchIntentForPackage(getPackageName()).getCategories().contains("android.intent.category.LAUNCHER") ? false : true;
        }
        
		//インテントから画面キャプチャ画像を表示させないようにするフラグを取得する
		if (0 != getIntent().getIntExtra("SCREEN_CAPTURE", 0)) {
			// 画面キャプチャ画像を表示させないフラグを指定する
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		
		position = 0;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 when the key is absent, so the first tab is selected by default.
			position = bundle.getInt("SELECT_TAB_POSITION");
		}
		
		mScroller = (NavTabScroller) findViewById(R.id.scroller);
	    // position is both the tab shown first and the value that later removals adjust.
	    mScroller.setAdapter(new TabAdapter(this,TAB_WIDGET_MANAGER), position);
	    mScroller.setOnRemoveListener(new NavTabScroller.OnRemoveListener() {
	    	/**
	    	 * 指定のポジションのウェヴビューのタブを削除する
	    	 */
	    	@Override
	    	public void onRemovePosition(int _position) {
				//操作ログを記録する
				SdeCmnLogOperation.tapBtn(getApplicationContext(), "TabListEdgeSwipe");
	    		// With one tab or fewer nothing is removed; the finish message appears only when
	    		// isHomeApp is false.
	    		if (1 >= TAB_WIDGET_MANAGER.getWidgetList().size()) {
	    			if (!isHomeApp) {
	    				showFinishMessage();
	    			}
	    		} else {
	    			if (_position < 0) {
	    				SdeCmnLogTrace.d(TAG,"position illegal:"+_position);
	    				return;
	    			}
	    			
	    			SdeUiWidgetWebView webView = TAB_WIDGET_MANAGER.getWidgetIndex(_position);
	    			webView.clearHistory();
	    			// Runs window.close() in the page before the view is torn down below.
	    			webView.loadUrl("javascript:window.close();");

	    			TAB_WIDGET_MANAGER.deleteWidgetIndex(_position);
	    			
	    			if (TAB_WIDGET_MANAGER.getWidgetList().size() == 0) {
	    				finish();
					} 
	    			
	    			//選択タブは閉じられようとするタブより
	    			//前にある場合、ポジションが変わる
	    			if (position == _position) {
	    				// When the removed tab was the selected one, selection moves to the
	    				// previous tab, or stays at 0 if the first tab went; e.g. selected 2,
	    				// removed 2 gives 1.
	    				if (_position > 0) {
	    					position = _position -1;
						} else {
							position = _position;
						}
					} else {
						// Removing a tab before the selection shifts it down by one, e.g. selected
						// 3, removed 1 gives 2; removals after it leave it unchanged.
						if (_position < position) {
							position--;
						}
					}
	    				
	    			// Detaches the view from any parent before destroying it.
	    			final ViewGroup parent = (ViewGroup) webView.getParent();
	    			if (parent != null) {
	    				parent.removeView(webView);
	    			}
	    			webView.removeAllViews();
	    			webView.destroy();
	    		}
			}
		});
	    
		SdeCmnLogTrace.d(TAG , "onCreate#OUT");
		return;
	}

	/**
	 * 選択したタブのポジションを呼び出し元に渡す
	 * @param position タブポジション
	 */
	public void selectTab(final int position) {
		SdeCmnLogTrace.d(TAG, "selectTab#IN position:" + position);
		// The result carries the position back under the same key that onCreate reads.
		Intent upIntent = new Intent();
		Bundle data = new Bundle();
		data.putInt("SELECT_TAB_POSITION", position);
		upIntent.putExtras(data);
		setResult(Activity.RESULT_OK, upIntent);
		finish();
		SdeCmnLogTrace.d(TAG, "selectTab#OUT");
		return;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the adapter's static removing flag on return to the screen; onBackPressed ignores
		// back while it is set.
		TabAdapter.isRemoving = false;
	}
	
	// ログアウト処理
	@Override
	public void logout() {
		// Drops every tab from the shared manager before closing the screen.
		TAB_WIDGET_MANAGER.deleteAllWidget();
		finish();
	}

	@Override
	public void onBackPressed() {
		SdeCmnLogTrace.d(TAG , "onBackPressed#IN");
		// Back does nothing while TabAdapter.isRemoving is set, so no selection is returned during
		// a removal.
		if(TabAdapter.isRemoving){
			return ;
		}
		selectTab(position);
		SdeCmnLogTrace.d(TAG , "onBackPressed#OUT");
	}
}
