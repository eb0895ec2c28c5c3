/*
 * Unpacks offline content archives into per-content directories under the contents directory, and
 * records each deployed content's version in the private "offline_contents_version" preferences,
 * keyed by content id. needUpdate and compareVersion both compare a content list against that
 * stored map from getVersion(). compareVersion splits the difference into contents to (re)deploy
 * and ids to remove. deployContents writes the version only after a directory is in place, and
 * deleteContents removes it only after the directory is deleted, so the stored map follows what is
 * on disk.
 */
package com.zenlabex.jp.sbrowser4android.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.pub.common.SdeCmnSettingManagerPub;
import com.zenlabex.jp.sbrowser4android.remote.SdeRemoteManagerEntity.Content;
import com.zenlabex.jp.sbrowser4android.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * オフラインコンテンツのバージョン管理を行うクラスです。
 */
public class SdeRemoteOfflineVersionManager {

	/** ロガーのタグ */
	private static final String TAG = SdeRemoteOfflineVersionManager.class.getSimpleName();

	/** コンテキスト */
	private Context mContext;

	/**
	 * コンストラクタです。
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public SdeRemoteOfflineVersionManager(Context context) {
		// Only the two getVersion methods read preferences through this stored context; the other
		// methods use the context passed in.
		mContext = context;
	}

	/**
	 * バージョンを保存します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param content
	 *            コンテンツ情報
	 */
	public static void saveVersion(Context context, SdeRemoteManagerEntity.Content content) {

		SdeCmnLogTrace.d(TAG, "saveVersion#IN");

		SharedPreferences.Editor editor = context.getSharedPreferences(
				"offline_contents_version",
				Context.MODE_PRIVATE).edit();
		// commit writes before returning, so a getVersion call made afterwards already sees the
		// new value.
		editor.putInt(content.getId(), content.getVer());
		editor.commit();

		SdeCmnLogTrace.d(TAG, "saveVersion#OUT");
	}

	/**
	 * バージョンを保存します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param contents
	 *            コンテンツ情報
	 */
	public void saveVersion(Context context, List<Content> contents) {

		SdeCmnLogTrace.d(TAG, "saveVersion#IN");

		SharedPreferences.Editor editor = context.getSharedPreferences(
				"offline_contents_version",
				Context.MODE_PRIVATE).edit();

		// One editor and one commit cover the whole list; if two contents share an id, the later
		// one's version wins.
		for (SdeRemoteManagerEntity.Content content : contents) {
			editor.putInt(content.getId(), content.getVer());
		}
		editor.commit();

		SdeCmnLogTrace.d(TAG, "saveVersion#OUT");
	}

	/**
	 * バージョンを削除します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param content
	 *            コンテンツ情報
	 */
	public static void delVersion(Context context, SdeRemoteManagerEntity.Content content) {

		SdeCmnLogTrace.d(TAG, "delVersion#IN");

		SharedPreferences.Editor editor = context.getSharedPreferences(
				"offline_contents_version",
				Context.MODE_PRIVATE).edit();
		// With the key gone, getVersion(id) returns 0 and compareVersion no longer lists this id
		// for deletion.
		editor.remove(content.getId());
		editor.commit();

		SdeCmnLogTrace.d(TAG, "delVersion#OUT");
	}

	/**
	 * バージョンチェックを行います。（更新有無チェック）
	 * 
	 * @param contents
	 *            コンテンツリスト
	 * @return true:更新をする false:更新不要
	 */
	public boolean needUpdate(List<SdeRemoteManagerEntity.Content> contents) {

		SdeCmnLogTrace.d(TAG, "needUpdate#IN");

		Map<String, Integer> preVersionMap = getVersion();

		// 前回保存していたバージョンが今回リストに含まれているかチェック
		for (Entry<String, Integer> version : preVersionMap.entrySet()) {
			String id = version.getKey();
			Content checkInlude = null;
			for (Content content : contents) {
				if (content.getId().equals(id)) {
					checkInlude = content;
				}
			}
			if (checkInlude == null) {
				// Example: stored {a=1, b=2} and list [a ver 1] returns true here, because b is no
				// longer listed.
				return true;
			}
		}

		// バージョンチェック
		for (SdeRemoteManagerEntity.Content content : contents) {
			Integer version = preVersionMap.get(content.getId());
			// Any difference counts, including a lower version, and an id with no stored version
			// is new.
			if ((version == null) || (version.compareTo(content.getVer()) != 0)) {
				return true;
			}
		}

		SdeCmnLogTrace.d(TAG, "needUpdate#OUT");
		return false;
	}

	/**
	 * アップデートするコンテンツと削除するコンテンツを抽出します。
	 * 
	 * @param contents
	 *            コンテンツリスト
	 * @return アップデートするコンテンツと削除するコンテンツ
	 */
	public Pair<List<SdeRemoteManagerEntity.Content>, List<SdeRemoteManagerEntity.Content>> compareVersion(List<SdeRemoteManagerEntity.Content> contents) {

		SdeCmnLogTrace.d(TAG, "compareVersion#IN");

		List<SdeRemoteManagerEntity.Content> updateContentsList = new ArrayList<SdeRemoteManagerEntity.Content>();
		List<SdeRemoteManagerEntity.Content> deleteContentsList = new ArrayList<SdeRemoteManagerEntity.Content>();
		Map<String, Integer> preVersionMap = getVersion();

		// バージョン抽出：前回保存していたバージョンが今回リストに含まれていないコンテンツID
		for (Entry<String, Integer> version : preVersionMap.entrySet()) {
			String id = version.getKey();
			Content checkInlude = null;
			for (Content content : contents) {
				if (content.getId().equals(id)) {
					checkInlude = content;
				}
			}
			if (checkInlude == null) {
				// Delete entries are fresh Content objects with only the id set.
				Content deleteContent = new Content();
				deleteContent.setId(id);
				deleteContentsList.add(deleteContent);
			}
		}

		// バージョン抽出：バージョン不一致
		for (Content content : contents) {
			Integer version = preVersionMap.get(content.getId());
			if ((version == null) || (version.compareTo(content.getVer()) != 0)) {
				// Example: stored {a=1, b=2}, list [a ver 2, c ver 1] gives updates [a, c] and
				// deletes [b].
				updateContentsList.add(content);
			}
		}

		SdeCmnLogTrace.d(TAG, "compareVersion#OUT");
		return new Pair<List<Content>, List<Content>>(updateContentsList, deleteContentsList);
	}

	/**
	 * バージョン全件取得
	 * 
	 * @return バージョン情報
	 */
	public Map<String, Integer> getVersion() {
		SdeCmnLogTrace.d(TAG, "getVersion#IN");

		// バージョン情報取得
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"offline_contents_version",
				Context.MODE_PRIVATE);
		// The cast holds as long as every value in this file is written with putInt, as all writes
		// in this class are.
		@SuppressWarnings("unchecked")
		Map<String, Integer> versionMap = (Map<String, Integer>) sharedPreferences.getAll();

		SdeCmnLogTrace.d(TAG, "getVersion#OUT");
		return versionMap;
	}

	/**
	 * バージョン取得
	 * 
	 * @param id
	 *            コンテンツID
	 * @return バージョン情報
	 */
	public Integer getVersion(String id) {
		SdeCmnLogTrace.d(TAG, "getVersion#IN");

		// バージョン情報取得
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"offline_contents_version",
				Context.MODE_PRIVATE);

		// Returns 0 when the id has no stored version, so an absent id and a stored 0 look the
		// same.
		int version = sharedPreferences.getInt(id, 0);

		SdeCmnLogTrace.d(TAG, "getVersion#OUT");

		return version;
	}

	/**
	 * コンテンツを展開します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param content
	 *            コンテンツ情報
	 * @param stream
	 *            コンテンツバイナリ(zip形式)
	 * @return true:成功 false:失敗
	 */
	public static boolean deployContents(Context context, SdeRemoteManagerEntity.Content content, InputStream stream) throws IOException {

		SdeCmnLogTrace.d(TAG, "deployContents#IN");
		String id = content.getId();
		boolean ret = false;
		File contentsBaseDir = SdeCmnSettingManagerPub.getContentsDirectory(context);
		File contentsDir = new File(contentsBaseDir, id);
		File tmpDir = null;

		try {

			// Rejects ids that resolve outside the contents directory, such as one containing
			// "../".
			if (!isInsideDirectory(contentsBaseDir, contentsDir)) {
				SdeCmnLogTrace.w(TAG, "deployContents# invalid content id");
				return ret;
			}

			// The archive is written to a temp file in the cache directory, with the id as its
			// suffix.
			final File tmpFile = File.createTempFile(
					"offline_contents_",
					id,
					context.getCacheDir());

			File tmpFileTwo = null;

			try (FileOutputStream fileOutput = new FileOutputStream(tmpFile)) {
				try (ZipFile in = new ZipFile(tmpFile.getAbsolutePath())) {
					IOUtils.copy(stream, fileOutput);

					// 展開先のランダムな一時ディレクトリ作成
					do {
						tmpDir = new File(SdeCmnSettingManagerPub.getContentsDirectory(context),
								String.valueOf(SecureRandom.getInstanceStrong()));
					} while (tmpDir.exists());
					tmpDir.mkdir();

					// 展開
					in.extractAll(tmpDir.getAbsolutePath());
				}
				File[] files =	new File(tmpDir.getAbsolutePath()).listFiles();
				// Only the first entry listed in the extraction directory is moved into place as
				// the content directory.
				tmpFileTwo = files[0];

				// 新しい展開ディレクトリを現在のものと置き換え
				if (contentsDir.exists()) {
					Util.directoryRemove(contentsDir);
				}
				contentsDir.mkdir();

				// If the rename fails, the extraction directory is removed and false is returned
				// with no version saved.
				if (!tmpFileTwo.renameTo(contentsDir)) {
					SdeCmnLogTrace.w(TAG, "extractDir.renameTo(contentsDir) == false");
					Util.directoryRemove(tmpDir);
					return ret;
				}
				// This delete only succeeds if the extraction directory is empty after the move.
				if (!tmpDir.delete()) {
					SdeCmnLogTrace.w(TAG, "tmpDir.delete() == false");
				}

				// The version is saved only after success, so a failed deploy keeps showing up in
				// needUpdate and compareVersion.
				saveVersion(context, content);

				ret = true;
				tmpFile.deleteOnExit();
			} catch (ZipException e) {
				SdeCmnLogTrace.w(TAG, "deployContents# ZipException", e);
				SdeCmnLogTrace.e(TAG, "deployContents# ZipException", e);

				// 異常時の後処理
				if (tmpDir != null) {
					Util.directoryRemove(tmpDir);
				}
				return ret;
			}
		} catch (Exception e) {
			// Any other failure, including IOException and a failed containment check, ends with
			// ret still false.
			SdeCmnLogTrace.w(TAG, "deployContents# Exception", e);
			SdeCmnLogTrace.e(TAG, "deployContents# Exception", e);
		}

		SdeCmnLogTrace.d(TAG, "deployContents#OUT");
		return ret;
	}

	/**
	 * 保存先ディレクトリの存在を確認します。
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public static void initDirectory(Context context) {
		File dir = SdeCmnSettingManagerPub.getContentsDirectory(context);
		dir.exists();
	}

	/**
	 * コンテンツを削除します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param content
	 *            コンテンツ
	 */
	public static void deleteContents(Context context, SdeRemoteManagerEntity.Content content) {
		SdeCmnLogTrace.d(TAG, "deleteContents#IN");
		String id = content.getId();

		File contentsBaseDir = SdeCmnSettingManagerPub.getContentsDirectory(context);
		File contentsDir = new File(contentsBaseDir, id);
		try {
			if (!isInsideDirectory(contentsBaseDir, contentsDir)) {
				SdeCmnLogTrace.w(TAG, "deleteContents# invalid content id");
			} else if (contentsDir.exists()) {
				// The version is removed only after the directory is deleted; if deleteDirectory
				// throws, the stored version stays.
				FileUtils.deleteDirectory(contentsDir);
				delVersion(context, content);
			}
		} catch (IOException e) {
			SdeCmnLogTrace.w(TAG, "deleteContents# IOException", e);
			SdeCmnLogTrace.e(TAG, "deleteContents# IOException", e);
		}

		SdeCmnLogTrace.d(TAG, "deleteContents#OUT");

	}

	/**
	 * 対象が基準ディレクトリ配下にあるかを確認します。
	 * 
	 * @param baseDir
	 *            基準ディレクトリ
	 * @param target
	 *            対象
	 * @return true:配下にある false:配下にない
	 */
	private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		// The trailing separator stops a sibling such as "contents2" from passing as inside
		// "contents".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		// Example: base /d/contents, id "a" gives /d/contents/a, which passes; id "../x" resolves
		// to /d/x, which fails.
		return target.getCanonicalPath().startsWith(basePath);
	}
}
