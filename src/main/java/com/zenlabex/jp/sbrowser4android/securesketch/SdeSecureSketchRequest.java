package com.zenlabex.jp.sbrowser4android.securesketch;

/**
 * 手書き文字入力の描画ポイント、変換要求をラップするクラスです。
 */
public class SdeSecureSketchRequest<K> {

	/**
	 * Points are held as given; this class does not copy them or check them for null.
	 */
	private K mPreviousPoint;
	private K mCurrentPoint;

	/**
	 * コンストラクタを実行します。
	 * 
	 * @param previous
	 *            1つ前のポイント
	 * @param current
	 *            現在のポイント
	 */
	public SdeSecureSketchRequest(K previous, K current) {
		mPreviousPoint = previous;
		mCurrentPoint = current;
	}

	/**
	 * 1つ前のポイントを取得します。
	 * 
	 * @return 1つ前のポイント
	 */
	public K getPreviousPoint() {
		return mPreviousPoint;
	}

	/**
	 * 現在のポイントを取得します。
	 * 
	 * @return 現在のポイント
	 */
	public K getCurrentPoint() {
		return mCurrentPoint;
	}
}
