/*
 * Lays the adapter's tab cards out in a horizontal strip and lets a vertical fling on a card
 * remove that tab. setAdapter rebuilds the strip and centres the selected card. Each card gets its
 * own SwipeListener, which calls removeCard on a qualifying fling. removeCard animates the card
 * away, tells the listener the position and rebuilds the strip. Meanwhile it holds
 * TabAdapter.isRemoving true, a static flag that card taps and new flings also check.
 */
package com.zenlabex.jp.sbrowser4android.ui.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

/**
 * NavTabScroller
 *
 * タブ一覧画面でタブのカードを横に並べてスクロールするビュー。
 * カードを上下にスワイプするとそのタブを削除する。
 *
 */
public class NavTabScroller extends HorizontalScrollView {
	/** ログ用TAG */
	private final String TAG = getClass().getSimpleName();

	/** カード間の余白(dp) */
	private static final int CARD_MARGIN_DP = 8;

	/** カードを外へ送るアニメーションの時間(ms) */
	private static final long REMOVE_DURATION = 200;

	/**
	 * タブ削除の通知先
	 */
	public interface OnRemoveListener {
		/**
		 * 指定のポジションのタブが削除された
		 *
		 * @param position タブポジション
		 */
		void onRemovePosition(int position);
	}

	/** カードを並べるレイアウト */
	private LinearLayout mContentView;

	/** カードを作るアダプタ */
	private BaseAdapter mAdapter;

	/** タブ削除の通知先 */
	private OnRemoveListener mRemoveListener;

	public NavTabScroller(Context context) {
		this(context, null);
	}

	public NavTabScroller(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The LinearLayout is the scroll view's only child and holds every card; fillViewport
	 * stretches it to at least the view width.
	 */
	public NavTabScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContentView = new LinearLayout(context);
		mContentView.setOrientation(LinearLayout.HORIZONTAL);
		mContentView.setGravity(Gravity.CENTER_VERTICAL);
		addView(mContentView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setFillViewport(true);
	}

	/**
	 * アダプタのカードを並べ、選択タブが中央に来るようにスクロールする
	 *
	 * @param adapter   カードを作るアダプタ
	 * @param selection 選択タブのポジション
	 */
	public void setAdapter(BaseAdapter adapter, int selection) {
		SdeCmnLogTrace.d(TAG, "setAdapter#IN selection:" + selection);
		mAdapter = adapter;
		populate();
		final View card = mContentView.getChildAt(selection);
		if (card != null) {
			// The card has its position only after layout.
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the card: with left 600, card width 400 and view width 1080 it
					// scrolls to 600 - 340 = 260, and the scroll view clamps results past either
					// end. An out-of-range selection finds no card and skips this.
					scrollTo(card.getLeft() - (getWidth() - card.getWidth()) / 2, 0);
				}
			});
		}
		SdeCmnLogTrace.d(TAG, "setAdapter#OUT");
	}

	/**
	 * タブ削除の通知先を設定する
	 *
	 * @param listener 通知先
	 */
	public void setOnRemoveListener(OnRemoveListener listener) {
		mRemoveListener = listener;
	}

	/**
	 * アダプタの現在の内容でカードを作り直す
	 */
	private void populate() {
		mContentView.removeAllViews();
		// Converts the dp margin to pixels, so density 2.0 gives 16 px on every side of each card.
		int margin = (int) (CARD_MARGIN_DP * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View card = mAdapter.getView(i, null, mContentView);
			// Each listener keeps the index it had at build time, so the strip must be rebuilt
			// whenever the adapter's tab list changes or the indices go stale.
			card.setOnTouchListener(new SwipeListener(card, i));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, margin, margin, margin);
			mContentView.addView(card, params);
		}
	}

	/**
	 * カードを上下に送り出してからタブを削除し、一覧を作り直す
	 *
	 * @param card     カード
	 * @param position タブポジション
	 * @param distance スワイプの上下方向の距離(符号で向き)
	 */
	private void removeCard(View card, final int position, float distance) {
		SdeCmnLogTrace.d(TAG, "removeCard#IN position:" + position);
		// Set before the animation so no second fling or card tap acts on positions about to
		// shift.
		TabAdapter.isRemoving = true;
		card.animate()
				.translationY(distance > 0 ? getHeight() : -getHeight())
				.alpha(0f)
				.setDuration(REMOVE_DURATION)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						if (mRemoveListener != null) {
							mRemoveListener.onRemovePosition(position);
						}
						// The listener may have kept the tab (the last one), so the cards are
						// always rebuilt from the adapter.
						populate();
						// Cleared only after the rebuild, so the new cards with fresh indices are
						// in place before input is accepted again.
						TabAdapter.isRemoving = false;
						SdeCmnLogTrace.d(TAG, "removeCard#OUT position:" + position);
					}
				});
	}

	/**
	 * カードの上下フリックを検出する。タップはカードのクリックに任せる。
	 */
	private class SwipeListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
		private final View mCard;
		private final int mPosition;
		private final GestureDetector mDetector;

		SwipeListener(View card, int position) {
			mCard = card;
			mPosition = position;
			mDetector = new GestureDetector(getContext(), this);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A recognised fling consumes the up event, so the card does not also get a click.
			if (mDetector.onTouchEvent(event)) {
				v.setPressed(false);
				return true;
			}
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A missing start event or a removal already in progress ends the check.
			if (e1 == null || TabAdapter.isRemoving) {
				return false;
			}
			float distance = e2.getY() - e1.getY();
			// Needs a fling faster vertically than horizontally that travelled at least a quarter
			// of the card height: with a 400 px card the threshold is 100 px, so 120 px up
			// qualifies and 80 px does not.
			if (Math.abs(velocityY) <= Math.abs(velocityX) || Math.abs(distance) < mCard.getHeight() / 4) {
				return false;
			}
			removeCard(mCard, mPosition, distance);
			return true;
		}
	}
}
