package com.zenlabex.jp.sbrowser4android.control;

/**
 * メニュー項目情報クラス
 * 各コンポーネントを割り当てる際の仮想データのラッパーとして使用する
 *
 */
public class SdeCntlMenuInfo {

	/**
	 * メニュー項目番号
	 */
	private int mNo;

	/**
	 * 各メニュー項目に対応するアイコン
	 */
	private int mIcon;

	/**
	 * 各メニュー項目に対応するメニュー項目名
	 */
	private String mName;

	/**
	 * ユーザ設定コンポーネントかどうか
	 */
	private boolean mIsSetBar;

	/**
	 * コンストラクタ
	 * @param no メニュー項目番号
	 * @param icon メニューアイコン
	 * @param name メニュー名
	 * @param isSetBar ユーザ設定があるものか
	 */
	public SdeCntlMenuInfo(int no, int icon, String name, boolean isSetBar) {

		// Plain holder; none of the values are checked, so a null name or bad icon id shows up
		// only when the row is drawn.
		this.mNo = no;
		this.mIcon = icon;
		this.mName = name;
		this.mIsSetBar = isSetBar;
	}

	/**
	 * @return mNo
	 */
	public int getNo() {
		return mNo;
	}

	/**
	 * @param no セットする no
	 */
	public void setNo(int no) {
		this.mNo = no;
	}

	/**
	 * @return icon
	 */
	public int getIcon() {
		return mIcon;
	}

	/**
	 * @param icon セットする icon
	 */
	public void setIcon(int icon) {
		this.mIcon = icon;
	}

	/**
	 * @return name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @param name セットする name
	 */
	public void setName(String name) {
		this.mName = name;
	}



	/**
	 * @return isSetBar
	 */
	public boolean isSetBar() {
		return mIsSetBar;
	}

	/**
	 * @param isSetBar セットする isSetBar
	 */
	public void setSetBar(boolean isSetBar) {
		this.mIsSetBar = isSetBar;
	}
}
