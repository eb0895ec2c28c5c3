package com.zenlabex.jp.sde4sd.commons.aplcooperation;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;

/**
 * Exposes files under the app's files directory as read-only descriptors; only openFile does real
 * work, the other operations return null or 0.
 */
public class SdeAcContentProvider extends ContentProvider {
	/** logcat Tag */
	private final static String TAG	= "SdeAcContentProvider";

	/**
	 * ContentProvider本体作成処理.
	 * @return boolean		処理結果
	 */
	@Override
	public boolean onCreate() {
		SdeCmnLogTrace.d(TAG, "onCreate#IN");

		return true;
	}

	/**
	 * ファイルを開いて対応したParcelFileDescriptorを返す.<br>
	 *
	 * @param uri		ファイルパスのUriを渡すこと
	 *					（ex.content://...SdeAcContentProvider/filename or dirname/filename）
	 * @param mode		モード
	 * @return ParcelFileDescriptor		ファイルのParcelFileDesctiptor
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		SdeCmnLogTrace.d(TAG, "openFile#IN uri = " + uri + ", uri.getLastPathSegment() = " + uri.getLastPathSegment());

		// ContentProvider部分を除いたアプリ内相対パスを取得
		int length	= (SdeAcFileOpener.CONTENT_PROVIDER + File.separator).length();
		String filePath	= uri.toString().substring(length);

		File baseDir	= getContext().getFilesDir();
		// The relative path is not yet checked here and may contain ".." segments, so the
		// containment test below must run before any open.
		File file	= new File(URI.create("file://" + baseDir + File.separator + filePath));

		// Rejects any target whose resolved path leaves the files directory, reporting it as not
		// found.
		if (!isInsideDir(baseDir, file)) {
			SdeCmnLogTrace.d(TAG, "openFile#OUT");
			throw new FileNotFoundException(uri.toString());
		}

		// Always opens read-only whatever mode the caller asks for.
		ParcelFileDescriptor pfo	= ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

		SdeCmnLogTrace.d(TAG, "openFile#OUT");
		return pfo;
	}

	/**
	 * 対象ファイルが基準ディレクトリ配下にあるかを返す.
	 * @param baseDir	基準ディレクトリ
	 * @param file		対象ファイル
	 * @return boolean	配下にある場合true
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String basePath		= baseDir.getCanonicalPath();
			String targetPath	= file.getCanonicalPath();
			// Both paths are canonical so ".." and links are resolved first; the appended
			// separator keeps a sibling such as "files2" from matching "files", and the base
			// directory itself is rejected.
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			SdeCmnLogTrace.w(TAG, e.getMessage());
			// A path that cannot be resolved is treated as outside the base directory.
			return false;
		}
	}

	/**
	 * データ削除（未対応）
	 * @param uri			ﾌｧｲﾙ URI
	 * @param selection		ｾﾚｸｼｮﾝ
	 * @param selectionArgs	引数
	 * @return 0
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * MIMEタイプを返す.
	 * @param uri	ﾌｧｲﾙ URI
	 * @return null
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * 新規Uri登録
	 * @param uri			ﾌｧｲﾙ URI
	 * @param contentValues	コンテンツ値
	 * @return null
	 */
	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		return null;
	}

	/**
	 * データ検索結果返す.
	 *
	 * @param uri			インテントのContentResolverから渡されたURI
	 * @param projection	カラム情報 Cursorの検索結果に含まれるカラムを指定する array。
	 * @param selection		条件 Cursorの検索結果に取り込むデータの条件を指定する文字列。
	 * @param selectionArgs	条件 selection で使用する String[] の内部の？パラメータに置き換えられる。
	 * @param sortOrder		ソート 出力前のCursorがソートされる方法を指定する文字列。
	 * @return null
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	/**
	 * コンテンツ値更新
	 *
	 * @param uri			ﾌｧｲﾙ URI
	 * @param contentValues	コンテンツ値
	 * @param selection		セレクション文字列
	 * @param selectionArgs	引数
	 * @return 0
	 */
	@Override
	public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
		return 0;
	}
}
