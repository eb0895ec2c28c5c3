/*
 * External interface that shows a PDF named by the page. setUrl checks the parameters, then a
 * worker thread copies the file into a private cache directory through copyToTmp and turns every
 * page into a bitmap through renderPages. Back on the UI thread, showPages puts the bitmaps in a
 * full-screen dialog and notifyResult reports OK or NG to the page's callback. The copies stay in
 * the cache directory until deleteTmpData removes it.
 */
package com.zenlabex.jp.sbrowser4android.pub.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFBase;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.data.SdeDataApplication;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * SdeUiPdfViewPub
 *
 * SDEセキュアPDF: ページから指定された PDF をアプリ内で表示する外部IF。
 * PDF はアプリ専用の一時ディレクトリにコピーしてから PdfRenderer で描画し、
 * 全画面のダイアログにページを縦に並べて表示する。
 *
 */
public class SdeUiPdfViewPub extends SdeCmnIFBase {
	/** ログ用TAG */
	private static final String TAG = "SdeUiPdfViewPub";

	/** パラメータ: PDF のパス */
	private static final String KEY_URL = "url";
	/** パラメータ: コールバック関数名 */
	private static final String KEY_CALLBACK = "callback";

	/**
	 * Status values sent by notifyResult.
	 */
	private static final String RESULT_SUCCESS = "status.OK";
	private static final String RESULT_FAILED = "status.NG";

	/** 一時ディレクトリ名(キャッシュディレクトリの下) */
	private static final String TMP_DIR_NAME = "pdfview";

	private static final String PREFIX_ASSET = "file:///android_asset/";
	private static final String PREFIX_FILE = "file://";
	private static final String PREFIX_HTTP = "http://";
	private static final String PREFIX_HTTPS = "https://";

	/**
	 * PDF を開いて表示する
	 *
	 * @param param url: http(s):// の URL、file:// のパス、file:///android_asset/ のパス、絶対パス、または files ディレクトリからの相対パス。
	 *              callback(任意): 結果を返す関数名
	 * @return 読み込みを開始した場合 true (結果は callback に返す)
	 */
	public boolean setUrl(SdeCmnIFParam param) {
		SdeCmnLogTrace.d(TAG, "setUrl#IN");
		final String url = param.getStringParam(KEY_URL);
		final String callback = param.getStringParam(KEY_CALLBACK);
		// The context must be an Activity, because the dialog and runOnUiThread need one.
		final Activity activity = (Activity) sdeGetContext();
		// A missing or empty url is NG at once, both in the callback and in the return value.
		if (url == null || url.isEmpty()) {
			notifyResult(callback, "url is not specified");
			SdeCmnLogTrace.d(TAG, "setUrl#OUT false");
			return false;
		}
		// Reading (possibly from the network) and rendering run off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Bitmap> pages = null;
				String error = null;
				try {
					// Any failure while copying or rendering becomes the error; String.valueOf
					// turns a null message into the text null, so it still counts as a failure.
					pages = renderPages(activity, copyToTmp(activity, url));
				} catch (Exception e) {
					SdeCmnLogTrace.w(TAG, "setUrl# open failed:" + url, e);
					error = String.valueOf(e.getMessage());
				} catch (OutOfMemoryError e) {
					error = String.valueOf(e.getMessage());
				}
				final List<Bitmap> shownPages = pages;
				final String errorMessage = error;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// No dialog is shown on a closing screen, but the callback still gets the
						// result.
						if (shownPages != null && !activity.isFinishing() && !activity.isDestroyed()) {
							showPages(activity, shownPages);
						}
						notifyResult(callback, errorMessage);
					}
				});
			}
		}).start();
		SdeCmnLogTrace.d(TAG, "setUrl#OUT true");
		// true only means the load was started; the outcome reaches the callback later.
		return true;
	}

	/**
	 * 一時データ(コピーした PDF)を削除する
	 */
	public static void deleteTmpData() {
		SdeCmnLogTrace.d(TAG, "deleteTmpData#IN");
		Context context = SdeDataApplication.getContext();
		if (context != null) {
			// This removes the whole directory, including every copy made by copyToTmp.
			FileUtils.deleteQuietly(new File(context.getCacheDir(), TMP_DIR_NAME));
		}
		SdeCmnLogTrace.d(TAG, "deleteTmpData#OUT");
	}

	/**
	 * 指定された PDF を一時ディレクトリへコピーする
	 *
	 * @param context コンテキスト
	 * @param url     PDF のパス
	 * @return コピーしたファイル
	 */
	private File copyToTmp(Context context, String url) throws Exception {
		InputStream in;
		if (url.startsWith(PREFIX_ASSET)) {
			in = context.getAssets().open(url.substring(PREFIX_ASSET.length()));
		} else if (url.startsWith(PREFIX_HTTP) || url.startsWith(PREFIX_HTTPS)) {
			in = new URL(url).openStream();
		} else if (url.startsWith(PREFIX_FILE)) {
			in = new FileInputStream(url.substring(PREFIX_FILE.length()));
		} else if (url.startsWith(File.separator)) {
			in = new FileInputStream(url);
		} else {
			in = new FileInputStream(new File(context.getFilesDir(), url));
		}
		File tmpDir = new File(context.getCacheDir(), TMP_DIR_NAME);
		tmpDir.mkdirs();
		// createTempFile picks a new name each time, so concurrent opens do not overwrite each
		// other's copy.
		File tmpFile = File.createTempFile("pdf", ".pdf", tmpDir);
		try {
			FileUtils.copyInputStreamToFile(in, tmpFile);
		} finally {
			// The source stream is closed even when the copy fails.
			in.close();
		}
		return tmpFile;
	}

	/**
	 * PDF の全ページを画面幅の画像にする
	 *
	 * @param context コンテキスト
	 * @param pdf     PDF ファイル
	 * @return ページ順の画像
	 */
	private List<Bitmap> renderPages(Context context, File pdf) throws Exception {
		List<Bitmap> pages = new ArrayList<Bitmap>();
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// try-with-resources closes the renderer and then the descriptor, also on failure.
		try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY);
				PdfRenderer renderer = new PdfRenderer(fd)) {
			for (int i = 0; i < renderer.getPageCount(); i++) {
				PdfRenderer.Page page = renderer.openPage(i);
				// The height keeps the page's aspect ratio with integer division: on a 1080-pixel
				// screen, a 612 by 792 page gives 1080*792/612 = 1397 pixels.
				Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(),
						Bitmap.Config.ARGB_8888);
				// Pages are drawn on a transparent bitmap unless it is filled first.
				bitmap.eraseColor(Color.WHITE);
				// With no clip and no transform, the page is scaled to fill the whole bitmap.
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				// PdfRenderer allows only one open page at a time, so each page is closed before
				// the next is opened.
				page.close();
				pages.add(bitmap);
			}
		}
		SdeCmnLogTrace.d(TAG, "renderPages# pages:" + pages.size());
		return pages;
	}

	/**
	 * ページの画像を全画面のダイアログに縦に並べて表示する
	 *
	 * @param activity 表示する画面
	 * @param pages    ページの画像
	 */
	private void showPages(Activity activity, List<Bitmap> pages) {
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		for (Bitmap bitmap : pages) {
			ImageView page = new ImageView(activity);
			// This lets the view's height follow the bitmap's ratio at full width.
			page.setAdjustViewBounds(true);
			page.setImageBitmap(bitmap);
			list.addView(page, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(list);

		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(scroll);
		// The dialog has its own window, so the screen's capture ban is carried over to it.
		if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		dialog.show();
	}

	/**
	 * 結果をページのコールバックに返す
	 *
	 * @param callback コールバック関数名(無ければ何もしない)
	 * @param error    エラーメッセージ(成功時は null)
	 */
	private void notifyResult(String callback, String error) {
		SdeCmnLogTrace.d(TAG, "notifyResult#IN error:" + error);
		// Without a callback name the result is dropped.
		if (callback != null && !callback.isEmpty()) {
			if (error == null) {
				sdeCallBackJavaScript(callback + "({'status':'" + RESULT_SUCCESS + "'})");
			} else {
				// The message is placed inside a single-quoted JavaScript string.
				String escaped = error.replace("\\", "\\\\").replace("'", "\\'");
				sdeCallBackJavaScript(callback + "({'status':'" + RESULT_FAILED + "','errormsg':'" + escaped + "'})");
			}
		}
		SdeCmnLogTrace.d(TAG, "notifyResult#OUT");
	}
}
