/*
 * Opens an app file in another app by sending an ACTION_VIEW intent that carries a FileProvider
 * content URI and a read-URI grant. openFile takes the file's extension and looks it up in the
 * directive map parsed from the security profile. That lookup decides whether the file may be
 * opened and supplies the MIME type and an optional target package and class, which go to
 * startActivity. If no activity handles the intent, it retries once with the MIME type MimeTypeMap
 * derives from the extension.
 */
package com.zenlabex.jp.sde4sd.commons.aplcooperation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnSecurityProfileParser;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * ファイルを開くクラス.<br>
 */
public class SdeAcFileOpener {
	/** logcat Tag */
	private final static	String	TAG	= "SdeAcFileOpener";
	/** ContentProvider名 */
	public final static String	CONTENT_PROVIDER	= "content://jp.lg.tokyo.metro.waterworks.suidoapp.aplcooperation.SdeAcContentProvider";

	/**
	 * コンストラクタ.
	 */
	private SdeAcFileOpener() {
		SdeCmnLogTrace.d(TAG, "SdeAcFileOpener#IN");

		SdeCmnLogTrace.d(TAG, "SdeAcFileOpener#OUT");
	}

	/**
	 * ファイルを開く.<br>
	 * 該当アプリが見つからない場合は、拡張子から求めたMIMEタイプでインテント発行を再試行する.
	 *
	 * @param context	コンテキスト
	 * @param fileUri	アプリ内での対象ﾌｧｲﾙ
	 * @param mimeType	対象ﾌｧｲﾙ MIMEタイプ
	 * @param fileDirectivudMap	ｾｷｭﾘﾃｨｺﾐｭﾆﾃｨﾌﾟﾛﾌｧｲﾙからの抽出ﾃﾞｰﾀMAP
	 * @return SdeAcResult		成否
	 */
	public static SdeAcResult openFile(Context context, File fileUri, String mimeType, LinkedHashMap<String, SdeCmnSecurityProfileParser.SdeAcDirective> fileDirectivudMap) {
		SdeCmnLogTrace.d(TAG, "openFile#IN");

		// The checks run in this order, so a null argument yields INVALID_PARAMS before the
		// extension or the map is examined.
		if (context == null || fileUri == null) {
			SdeCmnLogTrace.d(TAG, "openFile#OUT");
			return SdeAcResult.INVALID_PARAMS;
		}

		String extention	= getExtention(fileUri.getName());
		SdeAcResult result	= SdeAcResult.SUCCESS;

		// A name with no dot, or one ending in a dot, gives an empty extension and is rejected.
		if (extention.length() <= 0) {
			SdeCmnLogTrace.d(TAG, "openFile#OUT");
			return SdeAcResult.INVALID_PARAMS;
		}

			// 不正なｾｷｭﾘﾃｨｺﾐｭﾆﾃｨﾌﾟﾛﾌｧｲﾙの場合.
			if (fileDirectivudMap == null) {
				SdeCmnLogTrace.d(TAG, "openFile#OUT");
				return SdeAcResult.INVALID_DIRECTIVE;
			}

			SdeCmnSecurityProfileParser.SdeAcDirective	accessCtrl	= null;
			// A non-empty map acts as an allow list keyed by the exact extension string, so "PDF"
			// and "pdf" are different keys. An empty map allows every extension, using the
			// caller's mimeType and no fixed target app.
			if (fileDirectivudMap.size() > 0) {
				accessCtrl	= fileDirectivudMap.get(extention);

				// ｾｷｭﾘﾃｨﾌﾟﾛﾌｧｲﾙに該当なし.
				if (accessCtrl == null) {
					SdeCmnLogTrace.d(TAG, "openFile#OUT");
					return SdeAcResult.OPEN_RESTRICTED_FILE;
				}
			} else {
				accessCtrl	= new SdeCmnSecurityProfileParser.SdeAcDirective();
				accessCtrl.setFileExtention(extention);
				accessCtrl.setMimeType(mimeType);
				accessCtrl.setOpenPkg(null);
				accessCtrl.setOpenClass(null);
			}

		// FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside
		// the provider's configured paths, and this method does not catch it.
		Uri uri = FileProvider.getUriForFile(context, "jp.lg.tokyo.metro.waterworks.suidoapp.aplcooperation.SdeAcFileProvider", fileUri);

		String maybeOpenPkg		= accessCtrl.getOpenPkg();
		String maybeOpenCls		= accessCtrl.getOpenClass();
		String maybeMimeType	= accessCtrl.getMimeType();

		result	= startActivity(context, uri, maybeMimeType, maybeOpenPkg, maybeOpenCls);

		// Only NOT_FOUND_APL triggers the retry; for an unknown extension getMimeTypeFromExtension
		// returns null and the intent carries no type.
		if (result == SdeAcResult.NOT_FOUND_APL) {
			result	= startActivity(context, uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extention), maybeOpenPkg, maybeOpenCls);
		}

		SdeCmnLogTrace.d(TAG, "openFile#OUT acRet = " + result);
		return result;
	}

	/**
	 * ファイルを開くためのインテントを発行.<br>
	 *
	 * @param context		コンテキスト
	 * @param fileUri		アプリ内での対象ﾌｧｲﾙ URI
	 * @param mimeType		対象ﾌｧｲﾙ MIMEタイプ
	 * @param maybeOpenPkg	該当ﾊﾟｯｹｰｼﾞ
	 * @param maybeOpenCls	該当ｸﾗｽ
	 * @return SdeAcResult	成否
	 */
	private static SdeAcResult startActivity(Context context, Uri fileUri, String mimeType, String maybeOpenPkg, String maybeOpenCls) {
		SdeCmnLogTrace.d(TAG, "startActivity#IN openPkg = " + maybeOpenPkg + ", openClass = " + maybeOpenCls);

		Intent	intent	= new Intent();

		// 特定アプリで開くためのﾊﾟｯｹｰｼﾞ、ｸﾗｽ指定
		if (maybeOpenPkg != null && maybeOpenPkg.length() > 0
			&& maybeOpenCls != null && maybeOpenCls.length() > 0) {
			// The explicit component is set only when both package and class are non-empty;
			// otherwise the system resolves a viewer from the action, data and type.
			intent.setClassName(maybeOpenPkg, maybeOpenCls);
		}

		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(fileUri, mimeType);
		// FLAG_ACTIVITY_NEW_TASK lets the call start an activity from a context that is not an
		// activity, and the read grant lets the receiver open the content URI.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		try {
			context.startActivity(intent);
			SdeCmnLogTrace.d(TAG, "startActivity#OUT");
			return SdeAcResult.SUCCESS;
		} catch (ActivityNotFoundException e) {
			SdeCmnLogTrace.w(TAG, e.getMessage());
			SdeCmnLogTrace.d(TAG, "startActivity#OUT");
			return SdeAcResult.NOT_FOUND_APL;
		} catch (Exception e) {
			// Any other exception, such as a SecurityException, is logged and mapped to
			// INVALID_PARAMS.
			SdeCmnLogTrace.w(TAG, e.getMessage());
		}

		SdeCmnLogTrace.d(TAG, "startActivity#OUT");
		return SdeAcResult.INVALID_PARAMS;
	}

	/**
	 * ファイルの拡張子を返す.<br>
	 * 拡張子が無い場合は空文字を返す.
	 *
	 * @param fileName	対象ﾌｧｲﾙ
	 * @return String	拡張子
	 */
	private static String getExtention(String fileName) {
		SdeCmnLogTrace.d(TAG, "getExtention#IN fileName = " + fileName);

		if (fileName == null) {
			SdeCmnLogTrace.d(TAG, "getExtention#OUT");
			return "";
		}

		String extention	= "";
		// The last dot decides, so "a.tar.gz" gives "gz" and ".profile" gives "profile".
		int point	= fileName.lastIndexOf(".");

		if (point != -1) {
			extention	= fileName.substring(point + 1);
		}

		SdeCmnLogTrace.d(TAG, "getExtention#OUT extention = " + extention);
		return extention;
	}
}
