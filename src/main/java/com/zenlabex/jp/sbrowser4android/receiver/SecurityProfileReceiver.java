/*
 * Gives the fixed path of the security profile archive; the class has no state and no instances.
 */
package com.zenlabex.jp.sbrowser4android.receiver;

import android.content.Context;

import java.io.File;

/**
 * SecurityProfileReceiver
 *
 * セキュリティプロファイル(SecurityProfile.zip)の格納場所
 *
 */
public class SecurityProfileReceiver {

	private SecurityProfileReceiver() {
	}

	/**
	 * セキュリティプロファイルのパスを返す(SdeCmnSecurityProfileParser が読む場所と同じ)
	 *
	 * @param context コンテキスト
	 * @return files/SecurityProfile.zip の絶対パス
	 */
	public static String getSecurityProfilePath(Context context) {
		// Steps up from files and back in, so a files directory /d/files gives
		// /d/files/SecurityProfile.zip.
		return context.getFilesDir().getParent() + File.separatorChar + "files" + File.separatorChar + "SecurityProfile.zip";
	}
}
