/*
 * Lists, deletes and copies files under the app's private files directory through static methods
 * on a class that cannot be instantiated. getFileList and deleteAllFile each start at
 * context.getFilesDir() and pass it to a recursive helper that walks subdirectories depth-first.
 * saveFile copies one file into a subdirectory of that same root and never overwrites an existing
 * file.
 */
package com.zenlabex.jp.sde4sd.commons.aplcooperation;

import android.content.Context;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * ファイル操作クラス.<br>
 */
public class SdeAcFileList {
	/** logcat Tag */
	private final static	String	TAG	= "SdeAcFileList";

	/**
	 * コンストラクタ.
	 */
	private SdeAcFileList() {
		SdeCmnLogTrace.d(TAG, "SdeAcFileList#IN");

		SdeCmnLogTrace.d(TAG, "SdeAcFileList#OUT");
	}

	/**
	 * AplCooperationフォルダ内のファイルリストを返す.
	 * @param context	コンテキスト
	 * @return リスト
	 */
	public static List<File> getFileList(Context context) {
		SdeCmnLogTrace.d(TAG, "getFileList#IN");

		List<File> fileList	= new ArrayList<>();

		// The result holds only regular files, never directories, and is empty when the files
		// directory is missing.
		fileList	= addFileList(context.getFilesDir(), fileList);

		SdeCmnLogTrace.d(TAG, "getFileList#OUT");
		return fileList;
	}

	/**
	 * 端末内にある全ファイル、全フォルダを削除.
	 * @param context	コンテキスト
	 */
	public static void deleteAllFile(Context context) {
		SdeCmnLogTrace.d(TAG, "deleteAllFile#IN");

		// The files directory itself is also passed to delete after its contents; failures are
		// only logged, so callers are not told if anything remained.
		deleteFileList(context.getFilesDir());

		SdeCmnLogTrace.d(TAG, "deleteAllFile#OUT");
	}

	/**
	 * 指定場所のファイルを指定フォルダに保存.
	 * @param context		コンテキスト
	 * @param file			保存対象ﾌｧｲﾙ
	 * @param dir			保存先ﾃﾞｨﾚｸﾄﾘ
	 * @return SdeAcResult	成否
	 */
	public static SdeAcResult saveFile(Context context, File file, String dir) {
		SdeCmnLogTrace.d(TAG, "addFile#IN dir = " + dir);

		if (dir == null) {
			dir	= "";
		}

		// dir is appended with no separator, so it must begin with one: dir "/docs" targets
		// <filesDir>/docs, and null or "" targets the files directory itself.
		String dstPath	= context.getFilesDir() + dir;

		// 保存先の親ディレクトリが存在していない場合は作成.
		File	dstFile	= new File(dstPath);
			if (!dstFile.exists()) {
				dstFile.mkdirs();
			}

		dstFile	= new File(dstPath + File.separator + file.getName());

		// A same-named file is reported as SAVE_FAILURE instead of being overwritten.
		if (dstFile.exists()) {
			SdeCmnLogTrace.d(TAG, "addFile#OUT");
			return SdeAcResult.SAVE_FAILURE;
		}

		try (InputStream is = new FileInputStream(file)) {
			try (OutputStream os = new FileOutputStream(dstPath + File.separator + file.getName())) {
				// Copies in 4096-byte chunks until read returns -1; try-with-resources closes both
				// streams even when a write fails.
				byte[] buff = new byte[4096];
					for (int count; (count = is.read(buff)) != -1; ) {
						os.write(buff, 0, count);
					}
			}
		} catch (FileNotFoundException e) {
			SdeCmnLogTrace.e(TAG, "addFile# err = " + e.getMessage());
			SdeCmnLogTrace.d(TAG, "addFile#OUT");
			return SdeAcResult.SAVE_FAILURE;
		} catch (IOException e) {
			SdeCmnLogTrace.e(TAG, "addFile# err = " + e.getMessage());
			SdeCmnLogTrace.d(TAG, "addFile#OUT");
			return SdeAcResult.SAVE_FAILURE;
		}

		SdeCmnLogTrace.d(TAG, "addFile#OUT");
		return SdeAcResult.SUCCESS;
	}


	/**
	 * ファイルリスト取得.<br>
	 *
	 * @param root	対象
	 * @param list	リスト
	 * @return List	リスト
	 */
	private static List<File> addFileList(File root, List<File> list) {
		if (root != null  && root.exists()) {
			// 対象がファイルの場合
			if (root.isFile()) {
				list.add(root);
			} else {
				// リスト取得
				File[] fileList = root.listFiles();

				// listFiles returns null for an unreadable directory, which is then skipped.
				if (fileList != null) {
					for (int fi = 0; fi < fileList.length; fi++) {
						// ファイルを引数とし再帰的呼び出し
						list = addFileList(fileList[fi], list);
					}
				}
			}
		}

		return list;
	}

	/**
	 * ファイルリスト削除.
	 * @param root	削除対象
	 */
	private static void deleteFileList(File root) {
		if (root != null  && root.exists()) {
			// 対象がファイルの場合
			if (root.isFile()) {
				if (!root.delete()) {
					SdeCmnLogTrace.w(TAG, "root.delete() == false");
				}
			} else {
				// リスト取得
				File[] fileList = root.listFiles();

				if (fileList != null) {
					for (int fi = 0; fi < fileList.length; fi++) {
						// ファイルを引数とし再帰的呼び出し
						deleteFileList(fileList[fi]);
					}
				}

				// ファイルを削除
				if (!root.delete()) {
					// Children are removed first because File.delete only removes an empty
					// directory, so a failed child makes this delete fail as well.
					SdeCmnLogTrace.w(TAG, "root.delete() == false");
				}
			}
		}
	}
}
