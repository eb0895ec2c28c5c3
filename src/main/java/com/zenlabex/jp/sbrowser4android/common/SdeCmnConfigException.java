/*
 * Checked exception for an invalid application setting; every constructor passes straight to
 * Exception, and getMessage returns the superclass message unchanged.
 */
package com.zenlabex.jp.sbrowser4android.common;

/**
 * アプリ設定異常を通知する例外クラス。
 *
 */
public class SdeCmnConfigException extends Exception {

private static final long serialVersionUID = 2766202048136803487L;

public SdeCmnConfigException(){
		super();
	}

	public SdeCmnConfigException(String message){
		super(message);
	}

	public SdeCmnConfigException(String message, Exception cause){
		super(message, cause);
	}

	@Override
	public String getMessage() {
		return super.getMessage();
	}
}
