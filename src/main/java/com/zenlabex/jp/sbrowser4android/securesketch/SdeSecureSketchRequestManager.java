/*
 * Hands drawing points from a producer thread to a consumer thread through two lists guarded by
 * this object's monitor. putRequest adds to the active list and wakes waiters, and takeRequest
 * blocks until it is non-empty. takeRequest then returns that list and swaps in the other one
 * after clearing it, so a returned list stays intact only until the next takeRequest. cancel is
 * one-way, because nothing shown resets the flag.
 */
package com.zenlabex.jp.sbrowser4android.securesketch;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.util.LinkedList;

/**
 * 手書き文字入力のUIスレッドとバックグラウンド処理用の文字変換スレッドの間にキューイングする機能を提供します。
 */
public class SdeSecureSketchRequestManager<K> {

	/** ログタグ */
	private static final String LOG_TAG = "SdeHandWrittenRequestManager";

	/**
	 * リクエストを格納するリスト。
	 * 
	 * UI用スレッドはこのリストに描画ポイントを追加します。
	 * 処理スレッドはリクエストが追加されるまで待ち、溜まったリストをまとめて取り出します。
	 */
	private LinkedList<K> mRequestPool1 = new LinkedList<K>();
	/**
	 * The two lists alternate: one fills while the consumer reads the list returned last.
	 */
	private LinkedList<K> mRequestPool2 = new LinkedList<K>();

	private boolean mCancelFlag = false;

	/**
	 * Always 1 or 2, naming which list mCurrentRequestPool refers to.
	 */
	private int mCurrentRequestPoolNumber = 1;
	private LinkedList<K> mCurrentRequestPool = mRequestPool1;

	/**
	 * 
	 * UIスレッドから呼び出されてリクエストをプールします。
	 * 
	 * @param point
	 *            現在のポイント
	 */
	public synchronized void putRequest(K point) {

		SdeCmnLogTrace.d(LOG_TAG, "putRequest++");

		// After cancel, new points are dropped.
		if (mCancelFlag) {
			// キャンセル済み
			SdeCmnLogTrace.d(LOG_TAG, "cancelled");
			return;
		}

		mCurrentRequestPool.add(point);

		// 変換スレッドに新しいリクエストを通知します。
		this.notifyAll();

		SdeCmnLogTrace.d(LOG_TAG, "putRequest--");
	}

	/**
	 * 
	 * 変換スレッドから呼び出されてプール済みのリクエストを取得します。
	 * 
	 * @return ストロークの最新座標リスト
	 */
	public synchronized LinkedList<K> takeRequest() {

		SdeCmnLogTrace.d(LOG_TAG, "takeRequest++");

		// リクエストがキューイングされるまで待ちます。
		while (mCurrentRequestPool.size() == 0) {
			if (mCancelFlag) {
				SdeCmnLogTrace.d(LOG_TAG, "takeRequest: canceled");
				return null;
			}
			SdeCmnLogTrace.d(LOG_TAG, "takeRequest: wait for request");

			try {
				this.wait();
			} catch (InterruptedException e) {
				SdeCmnLogTrace.w(LOG_TAG, "takeRequest# InterruptedException", e);
				SdeCmnLogTrace.e(LOG_TAG, "takeRequest# InterruptedException", e);
				// Restores the interrupt status, which wait cleared, for the caller to see.
				Thread.currentThread().interrupt();
				return null;
			}

			// キャンセルを確認します。
			if (mCancelFlag) {
				SdeCmnLogTrace.d(LOG_TAG, "takeRequest: canceled");
				// Null means the manager was cancelled or the thread was interrupted. Callers must check for it before using the
				// result.
				return null;
			}
		}
		LinkedList<K> ret = mCurrentRequestPool;

		// UIスレッド用にもう一方のプールを空にして切り替えます。今回取り出したプールはクリアせずに取出元のアプリケーションへ返します。
		if (mCurrentRequestPoolNumber == 1) {
			// This clears the list returned by the previous takeRequest, which the consumer must
			// be done with by now.
			mRequestPool2.clear();
			mCurrentRequestPool = mRequestPool2;
			mCurrentRequestPoolNumber = 2;
		} else {
			mRequestPool1.clear();
			mCurrentRequestPool = mRequestPool1;
			mCurrentRequestPoolNumber = 1;
		}

		// 現在のキューの初期化が完了したことをUI用スレッドに通知します。
		this.notifyAll();

		SdeCmnLogTrace.d(LOG_TAG, "takeRequest--");

		return ret;
	}

	/**
	 * キューをクリアします。
	 * 
	 */
	public synchronized void clear() {
		// This also empties any list the consumer still holds from takeRequest; the cancel flag is
		// not reset.
		mCurrentRequestPool.clear();
		mRequestPool2.clear();
		mRequestPool1.clear();
		mCurrentRequestPool = mRequestPool1;
		mCurrentRequestPoolNumber = 1;
		SdeCmnLogTrace.d(LOG_TAG, "takeRequest--");
	}

	/**
	 * 処理をキャンセルします。
	 * 
	 */
	public synchronized void cancel() {
		SdeCmnLogTrace.d(LOG_TAG, "cancel++");
		mCancelFlag = true;

		// 変換スレッドに終了を通知します。
		this.notifyAll();
		SdeCmnLogTrace.d(LOG_TAG, "cancel--");

	}
}
