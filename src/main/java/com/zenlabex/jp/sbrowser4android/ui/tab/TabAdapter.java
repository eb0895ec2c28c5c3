package com.zenlabex.jp.sbrowser4android.ui.tab;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlTabActivity;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetManager;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

/**
 * TabAdapter
 *
 * タブ一覧画面のカード(タイトルとサムネイル)を作るアダプタ
 *
 */
public class TabAdapter extends BaseAdapter {
	/** ログ用TAG */
	private final String TAG = getClass().getSimpleName();

	/**
	 * True while a tab is being removed (from the swipe until the list is rebuilt); the tab list
	 * screen ignores Back meanwhile.
	 */
	public static boolean isRemoving = false;

	/** タブ一覧画面 */
	private final SdeCntlTabActivity mActivity;

	/** タブ(ウィジェット)の管理 */
	private final SdeUiWidgetManager mWidgetManager;

	/**
	 * コンストラクタ
	 *
	 * @param activity      タブ一覧画面
	 * @param widgetManager タブ(ウィジェット)の管理
	 */
	public TabAdapter(SdeCntlTabActivity activity, SdeUiWidgetManager widgetManager) {
		mActivity = activity;
		mWidgetManager = widgetManager;
	}

	@Override
	public int getCount() {
		// The count is read from the widget manager each time, so populate after a removal sees
		// the new list.
		return mWidgetManager.getWidgetList().size();
	}

	@Override
	public SdeUiWidgetWebView getItem(int position) {
		return mWidgetManager.getWidgetIndex(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable across removals.
		return position;
	}

	/**
	 * タブのカードを作る: タイトルとサムネイル、タップでそのタブを選択する
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SdeCmnLogTrace.d(TAG, "getView#IN position:" + position);
		// convertView is ignored; a new card is built on every call.
		SdeUiWidgetWebView widget = getItem(position);

		// The thumbnail is shown at the size the WebView captures it in (SdeUiWidgetWebView).
		int width;
		int height;
		// The tablet and phone dimensions are chosen per activity, and the title and thumbnail
		// share the same width.
		if (mActivity.isTablet()) {
			width = mActivity.getResources().getDimensionPixelSize(R.dimen.tab_thumbnail_width_tablet);
			height = mActivity.getResources().getDimensionPixelSize(R.dimen.tab_thumbnail_height_tablet);
		} else {
			width = mActivity.getResources().getDimensionPixelSize(R.dimen.tab_thumbnail_width);
			height = mActivity.getResources().getDimensionPixelSize(R.dimen.tab_thumbnail_height);
		}

		LinearLayout card = new LinearLayout(mActivity);
		card.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(mActivity);
		title.setSingleLine(true);
		// The title is kept to one line and cut with an ellipsis at the end.
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setText(widget.getTitle());
		card.addView(title, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

		ImageView thumbnail = new ImageView(mActivity);
		// FIT_XY stretches the screenshot to exactly width x height, whatever its aspect ratio.
		thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
		thumbnail.setImageBitmap(widget.getScreenshot());
		card.addView(thumbnail, new LinearLayout.LayoutParams(width, height));

		// position is the value at build time; TabAdapter itself never refreshes it.
		card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Positions shift once a removal ends, so taps wait for it.
				if (!isRemoving) {
					mActivity.selectTab(position);
				}
			}
		});
		SdeCmnLogTrace.d(TAG, "getView#OUT");
		return card;
	}
}
