package com.zenlabex.jp.sbrowser4android.util;

import android.content.Context;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Util
 *
 * アプリ領域のディレクトリを扱う共通処理
 *
 */
public class Util {
	/** ログ用TAG */
	private static final String TAG = "Util";

	private Util() {
	}

	/**
	 * アプリのデータディレクトリ(files の親)の下のパスを返す
	 *
	 * @param context コンテキスト
	 * @param names   データディレクトリからのディレクトリ名(順に連結する)
	 * @return 連結したパス(末尾に区切り文字は付かない)
	 */
	public static String getDirectoryPath(Context context, String... names) {
		// The base is the parent of the files directory. With names "a" and "b" this gives <data
		// dir>/a/b; with no names, the data dir itself.
		StringBuilder path = new StringBuilder(context.getFilesDir().getParent());
		for (String name : names) {
			// Names are appended as given, without checking.
			path.append(File.separatorChar).append(name);
		}
		SdeCmnLogTrace.d(TAG, "getDirectoryPath# " + path);
		return path.toString();
	}

	/**
	 * ディレクトリを中身ごと削除する
	 *
	 * @param dir 削除するディレクトリ
	 * @throws IOException 削除に失敗した場合
	 */
	public static void directoryRemove(File dir) throws IOException {
		SdeCmnLogTrace.d(TAG, "directoryRemove# " + dir);
		// commons-io returns without error when dir does not exist. It throws IOException when
		// something cannot be deleted, and IllegalArgumentException when dir is not a directory.
		FileUtils.deleteDirectory(dir);
	}
}
