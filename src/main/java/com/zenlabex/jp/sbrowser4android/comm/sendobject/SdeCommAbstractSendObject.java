package com.zenlabex.jp.sbrowser4android.comm.sendobject;

import com.zenlabex.jp.sbrowser4android.comm.SdeCommServer;

/**
 * 送信データオブジェクトの基底クラス
 * 送信先URLと、送信を行うサーバ管理クラスを保持する。
 * GET/POSTの別はサブクラスの型(SdeCommGetSendObject/SdeCommPostSendObject)で表す。
 */
public abstract class SdeCommAbstractSendObject {

	/**
	 * 送信を行うサーバ管理クラス。状態を持たないため全送信データで共有する。
	 * SdeCommServerのコンストラクタはprotectedのため、匿名サブクラスとして生成する。
	 */
	private static final SdeCommServer COMM_SERVER = new SdeCommServer() {};

	/** 送信先URL */
	private String mUrl;

	/**
	 * コンストラクタ
	 */
	protected SdeCommAbstractSendObject() {
		super();
	}

	/**
	 * 送信先URL取得メソッド
	 * @return 送信先URL(未設定の場合はnull)
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * 送信先URL設定メソッド
	 * @param url 送信先URL
	 */
	public void setUrl(String url) {
		mUrl = url;
	}

	/**
	 * 本送信データを送信するサーバ管理クラス取得メソッド
	 * @return サーバ管理クラス
	 */
	public SdeCommServer getCommServer() {
		// Every send object returns this one static instance, so any state added to SdeCommServer
		// would be shared by all sends.
		return COMM_SERVER;
	}
}
