/*
 * Static helpers for saving, reading and deleting offline files and for URL-encoding strings. None
 * of them throws. On failure each one logs, reports an error code pair with the exception message
 * to SdeCmnErrorManager, and returns a status number, an empty or partial array, or null. Both
 * readFile variants copy their source into a memory buffer in 512-byte chunks and close the source
 * themselves.
 */
package com.zenlabex.jp.sbrowser4android.offline;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnErrorManager;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * <b>【概要】</b><br>
 * オフラインファイル入出力<br>
 * <p>
 * </p>
 */
public class SdeOfflineFileIO {

	private static final String TAG = "SdeOfflineFileIO";
	/**
	 * Sets only how many read calls a file takes, not what is returned.
	 */
	private static final int BUFFER_SIZE = 512; 

	/**
	 * ファイルの保存を行う<br>
	 * @param targetFile
	 * @param data
	 * @return 0:成功, 2:失敗
	 */
	public static int saveFile(File targetFile, byte[] data) {
		SdeCmnLogTrace.d(TAG, "saveFile#IN");
		
		// ファイル保存
		int result = 0;
		FileOutputStream fileStream = null;
		try {
			// An existing file is deleted first, and a failed delete is only logged before writing
			// goes ahead. A null targetFile or null data throws inside this try and returns 2.
			if (targetFile.exists() && !targetFile.delete()) {
				SdeCmnLogTrace.w(TAG, "file.delete() == false");
			}
			fileStream = new FileOutputStream(targetFile);
			fileStream.write(data);
		} catch (Exception e) {
			SdeCmnLogTrace.w(TAG, "saveFile# Save file failed", e);
			HashMap<String, String> errInfo = new HashMap<String, String>();
			errInfo.put("fileName", e.getMessage());
			// The fileName entry carries the exception message, not the file path.
			SdeCmnErrorManager.handleError(19, 2, errInfo);
			result = 2;
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (Exception e2) {
					SdeCmnLogTrace.w(TAG, "saveFile# Close stream failed", e2);
					HashMap<String, String> errInfo2 = new HashMap<String, String>();
					errInfo2.put("fileName", e2.getMessage());
					// A close failure is reported but leaves result unchanged, so the save can
					// still return 0.
					SdeCmnErrorManager.handleError(19, 16, errInfo2);
				}
			}
		}

		
		// ファイル保存に失敗時はファイルを削除
		try {
			// Runs after the stream has been closed, and removes a partly written file so a failed
			// save leaves no truncated data behind.
			if ((2 == result) && (targetFile.exists())) {
				if (!targetFile.delete()) {
					SdeCmnLogTrace.w(TAG, "file.delete() == false");
				}
			}
		} catch (Exception e) {
			SdeCmnLogTrace.w(TAG, "saveFile# Delete file failed", e);
			HashMap<String, String> errInfo = new HashMap<String, String>();
			errInfo.put("fileName", e.getMessage());
			SdeCmnErrorManager.handleError(19, 3, errInfo);
		}

		SdeCmnLogTrace.d(TAG, "saveFile#OUT " + String.valueOf(result).toUpperCase());

		return result;
	}

	/**
	 * ファイル読み込みを行う
	 * @param targetFile : File
	 * @return response : byte[] 読み込んだファイル
	 */
	public static byte[] readFile(File targetFile) {
		SdeCmnLogTrace.d(TAG, "readFile#IN");

		// Returned as it is for a null file, so callers get an empty array rather than null.
		byte[] response = new byte[0];
		if (null == targetFile){
			SdeCmnLogTrace.w(TAG, "readFile#OUT Invalid parameter");
			return response;
		}

		byte[] readBuffer = new byte[BUFFER_SIZE];
		int length;
		FileInputStream fileStream = null;
		ByteArrayOutputStream byteStream = null;
		try {
			fileStream = new FileInputStream(targetFile);
			byteStream = new ByteArrayOutputStream();
			// The loop ends when read returns -1 at end of file. With a non-empty buffer, read
			// never returns 0 for a file stream.
			while((length = fileStream.read(readBuffer)) > 0){
				byteStream.write(readBuffer, 0, length);
			}
		} catch (Exception e) {
			SdeCmnLogTrace.w(TAG, "readFile# Read file failed.", e);
			HashMap<String, String> errInfo = new HashMap<String, String>();
			errInfo.put("fileName", e.getMessage());
			SdeCmnErrorManager.handleError(0, 1, errInfo);
		} finally {
			// FileInputStream close
			if (null != fileStream) {
				try {
					fileStream.close();
				} catch (Exception e2) {
					SdeCmnLogTrace.w(TAG, "readFile# Close FileInputStream failed.", e2);
					HashMap<String, String> errInfo2 = new HashMap<String, String>();
					errInfo2.put("fileName", e2.getMessage());
					SdeCmnErrorManager.handleError(0, 16, errInfo2);
				}
			}
			// ByteArrayOutputStream close & format data
			if (null != byteStream) {
				try {
					// The buffer is copied in finally, so a read error midway still returns the
					// bytes read so far. For example, a failure on the third chunk returns 1024
					// bytes.
					response = byteStream.toByteArray();
					byteStream.close();
				} catch (Exception e3) {
					SdeCmnLogTrace.w(TAG, "readFile# Close ByteArrayOutputStream failed.", e3);
					HashMap<String, String> errInfo3 = new HashMap<String, String>();
					errInfo3.put("fileName", e3.getMessage());
					SdeCmnErrorManager.handleError(0, 16, errInfo3);
				}
			}
		}
		SdeCmnLogTrace.d(TAG, "readFile#OUT");
		return response;
	}

	/**
	 * ファイル読み込みを行う
	 * @param targetFile : InputStream
	 * @return response : byte[] 読み込んだファイル
	 */
	public static byte[] readFile(InputStream targetFile) {
		SdeCmnLogTrace.d(TAG, "readFile#IN");

		byte[] response = new byte[0];
		if (null == targetFile){
			SdeCmnLogTrace.w(TAG, "readFile#OUT Invalid parameter");
			return response;
		}
		
		byte[] readBuffer = new byte[BUFFER_SIZE];
		int length;
		ByteArrayOutputStream byteStream = null;
		try {
			byteStream = new ByteArrayOutputStream();
			// Same chunked copy as the File variant, but the stream comes from the caller and may
			// be at any position; reading starts there.
			while((length = targetFile.read(readBuffer)) > 0){
				byteStream.write(readBuffer, 0, length);
			}
		} catch (Exception e) {
			SdeCmnLogTrace.w(TAG, "readFile# Read file failed.", e);
			HashMap<String, String> errInfo = new HashMap<String, String>();
			errInfo.put("fileName", e.getMessage());
			SdeCmnErrorManager.handleError(0, 1, errInfo);
		} finally {
			// InputStream close
			if (null != targetFile) {
				try {
					// The caller's stream is closed here even on success, so it cannot be reused
					// after this call.
					targetFile.close();
				} catch (Exception e2) {
					SdeCmnLogTrace.w(TAG, "readFile# Close FileInputStream failed.", e2);
					HashMap<String, String> errInfo2 = new HashMap<String, String>();
					errInfo2.put("fileName", e2.getMessage());
					SdeCmnErrorManager.handleError(0, 16, errInfo2);
				}
			}
			// ByteArrayOutputStream close & format data
			if (null != byteStream) {
				try {
					// As in the File variant, bytes read before an exception are still returned.
					response = byteStream.toByteArray();
					byteStream.close();
				} catch (Exception e3) {
					SdeCmnLogTrace.w(TAG, "readFile# Close ByteArrayOutputStream failed.", e3);
					HashMap<String, String> errInfo3 = new HashMap<String, String>();
					errInfo3.put("fileName", e3.getMessage());
					SdeCmnErrorManager.handleError(0, 16, errInfo3);
				}
				
			}
		}
		SdeCmnLogTrace.d(TAG, "readFile#OUT");
		return response;
	}
	
	/**
	 * ファイルの削除を行う<br>
	 * @param targetFile
	 * @return 0:削除成功 1:削除失敗
	 */
	public static int removeData(File targetFile) {
		SdeCmnLogTrace.d(TAG, "removeData#IN");

		boolean isSuccess = false;

		// ファイル削除
		try {
			// A missing file counts as removed and returns 0. A false delete or an exception
			// returns 1.
			if (!targetFile.exists()) {
				isSuccess = true;
			} else {
				isSuccess = targetFile.delete();
			}
		} catch (Exception e) {
			SdeCmnLogTrace.w(TAG, "removeData# Exception", e);
			HashMap<String, String> errInfo = new HashMap<String, String>();
			errInfo.put("fileName", e.getMessage());
			SdeCmnErrorManager.handleError(19, 3, errInfo);
		}

		// 上記で削除に失敗した場合
		int result = 0;
		if (!isSuccess) {
			result = 1;
		}

		SdeCmnLogTrace.d(TAG, "removeData#OUT");

		return result;
	}

	/**
	 * URLをエンコードする
	 * @param url URL
	 * @return エンコード済みURL
	 */
	public static String encodeUrl(String url) {
		SdeCmnLogTrace.d(TAG, "encodeUrl#IN url=" + url);
		String encodedUrl = null;
		// A null or empty url is not encoded, and the method returns null.
		if ((null != url) && (1 <= url.length())) {
			try {
				// The whole string is form-encoded, so ':' and '/' become %3A and %2F and spaces
				// become '+'. For example, "a b/c" becomes "a+b%2Fc".
				encodedUrl = URLEncoder.encode(url, "UTF-8");
			} catch (Exception e) {
				SdeCmnLogTrace.w(TAG, "encodeUrl# Encode failed", e);
				HashMap<String, String> errInfo = new HashMap<String, String>();
				errInfo.put("url", e.getMessage());
				SdeCmnErrorManager.handleError(0, 18, errInfo);
			}
			if (null != encodedUrl) {
				SdeCmnLogTrace.d(TAG, "encodeUrl#OUT url=" + encodedUrl);
			}
		} else {
			SdeCmnLogTrace.d(TAG, "encodeUrl#OUT Invalid parameter");
		}
		return encodedUrl;
	}
}
