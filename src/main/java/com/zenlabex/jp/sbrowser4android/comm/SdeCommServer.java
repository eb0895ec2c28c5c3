/*
 * Sends one HTTP request per execute call and turns the reply into an SdeCommReceiveObject.
 * getRequestObject opens an HttpURLConnection for the send object's URL, sets a GET or POST
 * timeout, lets the static delegate add headers and, for a POST send object, writes a form-encoded
 * body through sendPostValue. execute then reads the status; only 200 gives a NORMAL result, with
 * a content type taken from the Content-Disposition filename or else the URL, and a body drained
 * by getBytes. Any other status or any exception is reported to SdeCmnErrorManager and gives an
 * ERROR result, and the connection is disconnected on every path.
 */
package com.zenlabex.jp.sbrowser4android.comm;

import com.zenlabex.jp.sbrowser4android.comm.receiveobject.SdeCommReceiveObject;
import com.zenlabex.jp.sbrowser4android.comm.sendobject.SdeCommAbstractSendObject;
import com.zenlabex.jp.sbrowser4android.comm.sendobject.SdeCommPostSendObject;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnErrorManager;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnTimeOutParser;
import com.zenlabex.jp.sbrowser4android.extend.SdeCommReceiveObjectBase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;

/**
 * SBrowserと連携するWebサーバとHTTP通信を行うクラス
 *
 */
public class SdeCommServer {
	/* 定数定義 */
	private static final String TAG = "SdeCommServer";

	/* メンバー変数定義 */
	private static SdeCommSettingDelegate mSettingDelegate;

	/**
	 * Chunk size in bytes for each read in getBytes.
	 */
	private static final int BUFFER_SIZE = 512;

	/**
	 * Splits a Content-Disposition value into its parameters in getFileNm.
	 */
	private static final String HEAD_SEPARATOR = ";";

	/**
	 * コンストラクタ クラス外からのインスタンス化を抑止する。
	 */
	protected SdeCommServer(){
	}

	/**
	 * 送信データのURLへリクエストを送信し、受信データを生成して返却する。
	 * @param requestData 送信データ
	 * @return receiveObj 受信データ(HTTP 200の場合は本文とコンテントタイプ、それ以外は結果コードがエラー)
	 */
	protected SdeCommReceiveObjectBase execute(
			SdeCommAbstractSendObject requestData){
		
		SdeCmnLogTrace.d(TAG, "execute#IN requestData:" + requestData);
		// Created up front so every path, including the catch, returns this same object; on
		// failure only its result code is set.
		SdeCommReceiveObject receiveObj = new SdeCommReceiveObject();
		HttpURLConnection connection = null;

		try {
			// リクエストを送信し、ステータスを取得する。
			connection = (HttpURLConnection) getRequestObject(requestData);
			// getResponseCode connects if nothing was sent yet, so connect and read timeouts set
			// in getRequestObject surface as exceptions from this call.
			int statusCode = connection.getResponseCode();
			SdeCmnLogTrace.d(TAG, "execute# statusCode:" + statusCode);

			// Only 200 counts as success; any other code, including other 2xx values, becomes an
			// ERROR result.
			if (statusCode == HttpURLConnection.HTTP_OK) {
				// ファイル名・本文の取得処理はApacheの型を受け取るため、ヘッダと本文を詰め替えて渡す。
				HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1,
						statusCode, connection.getResponseMessage());
				String disposition = connection.getHeaderField("Content-Disposition");
				// Only one Content-Disposition value is copied; without it getFileNm falls back to
				// the URL.
				if (disposition != null) {
					response.addHeader("Content-Disposition", disposition);
				}
				BasicHttpEntity entity = new BasicHttpEntity();
				// The entity wraps the live stream, so getBytes must read the body before
				// disconnect runs in finally.
				entity.setContent(connection.getInputStream());

				// The type depends only on the filename: filename="a.xml" gives 0, and with no
				// header a URL ending in .png gives 2.
				receiveObj.setContentType(getResultContentType(getFileNm(response, requestData.getUrl())));
				receiveObj.setContent(getBytes(entity));
				receiveObj.setResultCode(SdeCommReceiveObjectBase.RESULT_CODE_NORMAL);
			} else {
				final HashMap<String, String> tmpInfo = new HashMap<String, String>();
				tmpInfo.put("statusCode", String.valueOf(statusCode));
				// The status code goes to the error handler with category 20 and number 8; the
				// body of a non-200 reply is not read.
				SdeCmnErrorManager.handleError(20, 8, tmpInfo);
				receiveObj.setResultCode(SdeCommReceiveObjectBase.RESULT_CODE_ERROR);
			}

		} catch (Exception e) {
			// 接続できない、応答がない等
			SdeCmnLogTrace.e(TAG, "execute# " + e);
			// e.getMessage() may be null; a HashMap accepts a null value, so the report is still
			// sent.
			final HashMap<String, String> tmpInfo = new HashMap<String, String>();
			tmpInfo.put("exceptionMsg", e.getMessage());
			SdeCmnErrorManager.handleError(20, 6, tmpInfo);
			receiveObj.setResultCode(SdeCommReceiveObjectBase.RESULT_CODE_ERROR);

		} finally {
			// connection stays null when URL parsing or openConnection throws, hence the check.
			if (connection != null) {
				connection.disconnect();
			}
		}

		SdeCmnLogTrace.d(TAG, "execute#OUT receiveObj:" + receiveObj);
		return receiveObj;
	}
	
	/**
	 * requestDataに対するリクエストオブジェクトを生成し、POSTの場合は本文まで送信する。
	 * タイムアウトは設定ファイルの&lt;timeout get="秒" post="秒"&gt;、未設定の場合はREQUEST_TIMEOUT。
	 * @param requestData 送信データ(SdeCommPostSendObjectの場合はPOST、それ以外はGET)
	 * @return requestObj レスポンスを読み出せる状態のHttpURLConnection
	 * @throws IOException 接続・送信に失敗した場合
	 */
	private Object getRequestObject(SdeCommAbstractSendObject requestData) throws IOException {

		SdeCmnLogTrace.d(TAG, "getRequestObject#IN requestData:" + requestData);

		// openConnection does not connect yet, so timeouts, headers and the method can still be
		// set below.
		HttpURLConnection requestObj = (HttpURLConnection) new URL(requestData.getUrl()).openConnection();
		// Any send object that is not a SdeCommPostSendObject, SdeCommGetSendObject included, goes
		// out as GET, the connection default.
		boolean isPost = requestData instanceof SdeCommPostSendObject;

		// Settings are in seconds and the connection takes milliseconds: post="30" gives 30000;
		// zero, a negative value, or a product that overflows to a negative int falls back to
		// REQUEST_TIMEOUT.
		int timeout = (isPost ? SdeCmnTimeOutParser.postTimeout : SdeCmnTimeOutParser.getTimeout) * 1000;
		if (timeout <= 0) {
			timeout = SdeCommConst.REQUEST_TIMEOUT;
		}
		requestObj.setConnectTimeout(timeout);
		requestObj.setReadTimeout(timeout);

		// アプリ側のヘッダ設定(SdeCntlTopActivityで設定される)
		if (mSettingDelegate != null) {
			// Headers must be added before sendPostValue opens the output stream, because request
			// properties cannot change once the connection is connected.
			mSettingDelegate.setHttpUriRequestHeader(requestObj);
		}

		if (isPost) {
			// For POST the body is fully written here, so execute only has to read the reply.
			sendPostValue(requestObj, getPostValue(((SdeCommPostSendObject) requestData).getValue()));
		}

		SdeCmnLogTrace.d(TAG, "getRequestObject#OUT " + requestObj);

		return requestObj;

	}
	
	/**
	 * Post用のMapからBasicNameValuePairを生成する。
	 * @param postMap BasicNameValuePairを生成するためのMap
	 * @return BasicNameValuePairを含むListオブジェクト
	 */
	private static List<NameValuePair> getPostValue(Map<String, String> postMap) {
		SdeCmnLogTrace.d(TAG, "getPostValue#IN");
		List<NameValuePair> reqValue = new ArrayList<NameValuePair>();
		
		// A null map yields an empty list, so a POST with no values still sends an empty body.
		if (postMap != null) {
			
			// postMapの内容分処理を繰り返す。
			Set<Entry<String, String>> entrys = postMap.entrySet();
			for (Entry<String, String> entry : entrys) {
				reqValue.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				
				SdeCmnLogTrace.d(TAG, "Key:" + entry.getKey() + "Value:" + entry.getValue());
			}
		} else {
			SdeCmnLogTrace.d(TAG, "getPostValue#OUT null value");
			return reqValue;
		}
		
		SdeCmnLogTrace.d(TAG, "getPostValue#OUT");
		
		return reqValue;
	}

	/**
	 * パラメータをapplication/x-www-form-urlencoded形式の本文としてPOST送信する。
	 * @param connection 接続前のコネクション
	 * @param values 送信するパラメータ(値がnullのものは名前のみ送る)
	 * @throws IOException 送信に失敗した場合
	 */
	public static void sendPostValue(HttpURLConnection connection, List<? extends NameValuePair> values)
			throws IOException {
		SdeCmnLogTrace.d(TAG, "sendPostValue#IN");
		StringBuilder body = new StringBuilder();
		// Pairs are joined with & and each name and value is URL-encoded as UTF-8, spaces becoming
		// +; for example [(a b, x&y), (flag, null)] gives a+b=x%26y&flag.
		for (NameValuePair pair : values) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			if (pair.getValue() != null) {
				body.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		// These calls must come before getOutputStream, which connects; setRequestMethod throws on
		// a connection that is already connected.
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		try {
			// An empty list writes zero bytes but still sends a POST.
			out.write(body.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
		SdeCmnLogTrace.d(TAG, "sendPostValue#OUT");
	}

	/**
	 * HTTPレスポンスからファイル名を取得する、
	 * @param respose HttpResponse
	 * @param url ファイル名として設定するURL
	 * @return filename ファイル名
	 */
	private static String getFileNm(HttpResponse respose, String url) {
		SdeCmnLogTrace.d(TAG, "getFileNm#IN respose:" + respose + " url:"
				+ url);

		String filename = null;

		// "Content-Disposition"ヘッダを取得する。
		Header[] headers = respose.getHeaders("Content-Disposition");

		// ヘッダ内をループする。
		boolean found = false;
		// For the value attachment; filename="a.xml" the split on ; gives attachment and
		// filename="a.xml", the second splits on = into filename and "a.xml", and the quotes are
		// removed, giving a.xml.
		for (Header header : headers) {
			// headerの値をセミコロン(;)で分割する。
			String[] params = header.getValue().trim().split(HEAD_SEPARATOR);
			// A parameter must split into exactly two parts, so a value containing = or a key such
			// as filename* does not match.
			for (String param : params) {
				// headerの値を等号(=)で分割する。
				String[] pair = param.trim().split("=");
				// 分割が出来てかつファイル名指定の場合
				if (pair.length == 2 && "filename".equalsIgnoreCase(pair[0].trim())) {
					// ファイル名を取得する。
					filename = pair[1].trim();
					// Requiring two characters keeps a value that is a single quote mark from
					// reaching substring(1, 0), which would throw.
					if (filename.length() >= 2 && filename.startsWith("\"") && filename.endsWith("\"")) {
						filename = filename.substring(1, filename.length() - 1);
					}
					// ループを抜ける。
					found = true;
					break;
				}
			}
			// The first matching parameter in the first header that has one wins.
			if (found) {
				break;
			}
		}

		// ファイル名が設定されていない場合
		if (filename == null || filename.length() <= 0) {
			// urlをファイル名とする。
			filename = url;
		}

		SdeCmnLogTrace.d(TAG, "getFileNm#OUT filename:" + filename);

		return filename;
	}

	/**
	 * ファイル名から結果データのコンテントタイプを設定する。
	 * @param filename ファイル名
	 * @return コンテントタイプ(0:XML, 1:HTML, 2:画像, 3:その他)
	 */
	private static int getResultContentType(String filename) {
		SdeCmnLogTrace.d(TAG, "setResultContentType#IN");
		// Suffixes are compared without a dot after lowercasing, and html is tested before xml and
		// images: Index.HTML gives 1, feed.xml 0, logo.PNG 2, data.json 3.
		int ret;

		// ファイル名を小文字にする。
		String fileNameLower = filename.toLowerCase();

		// 拡張子がhtmlの場合
		if (fileNameLower.endsWith("html")) {
			ret = 1;

		// XMLの場合
		} else if (fileNameLower.endsWith("xml")) {
			ret = 0;

		// 画像の場合
		} else if (checkImage(fileNameLower)) {
			ret = 2;

		// それ以外の場合
		} else {
			ret = 3;
		}
		

		SdeCmnLogTrace.d(TAG, "setResultContentType#OUT ContentType:" + ret);
		return ret;
	}

	/**
	 * ファイル名が画像種別かどうかを判定する。
	 * @param fileName ファイル名
	 * @return flg 画像種別の場合:true それ以外:false
	 */
	private static Boolean checkImage(String fileName) {
		SdeCmnLogTrace.d(TAG, "checkImage#IN");
		// Only bmp, gif, jpg and png suffixes match; the branches below replace the initial true
		// in every case.
		boolean flg = true;

		// ファイル名の拡張子が、bmp、gif、jpg、pngの場合
		if ((fileName.endsWith("bmp")) || (fileName.endsWith("gif"))
			|| (fileName.endsWith("jpg")) || (fileName.endsWith("png"))) {
			flg = true;
			
		} else {
			flg = false;
		}
		SdeCmnLogTrace.d(TAG, "checkImage#OUT flg:" + flg);
		return flg;
	}

	/**
	 * HttpEntityからbyteデータに変換する。
	 * @param entity HttpEntity
	 * @return byte型データ
	 */
	private static byte[] getBytes(HttpEntity entity) {
		SdeCmnLogTrace.d(TAG, "getBytes#IN");
		byte[] ret;
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The buffered wrapper is flushed before toByteArray, or bytes still in its buffer would
		// be missing.
		OutputStream oStream = new BufferedOutputStream(stream);

		try {
			// getContent throwing, or any read failure, gives an empty array after an error report
			// with category 20 and number 8.
			BufferedInputStream bis = new BufferedInputStream(
					entity.getContent());

			try {
				int len = 0;
				byte[] buffer = new byte[BUFFER_SIZE];

				// 最後まで読み込む。
				while ((len = bis.read(buffer)) != -1) {
					oStream.write(buffer, 0, len);
				}
				oStream.flush();

				// バイト配列に変換する。
				ret = stream.toByteArray();

			} catch (Exception e) {
				SdeCmnLogTrace.e(TAG, e.getMessage());
				final HashMap<String, String> tmpInfo
					= new HashMap<String, String>();
				tmpInfo.put("exceptionMsg", e.getMessage());
				SdeCmnErrorManager.handleError(20, 8, tmpInfo);
				ret = new byte[0];

			} finally {
				// A failure closing either stream also replaces the result with an empty array,
				// even when the whole body was read.
				try {
					bis.close();

				} catch (IOException e) {

					final HashMap<String, String> tmpInfo
						= new HashMap<String, String>();
					tmpInfo.put("exceptionMsg", e.getMessage());
					SdeCmnErrorManager.handleError(20, 8, tmpInfo);
					SdeCmnLogTrace.e(TAG, e.getMessage());
					ret = new byte[0];
				}
			}

		} catch (Exception e) {
			SdeCmnLogTrace.e(TAG, e.getMessage());

			final HashMap<String, String> tmpInfo
				= new HashMap<String, String>();
			tmpInfo.put("exceptionMsg", e.getMessage());
			SdeCmnErrorManager.handleError(20, 8, tmpInfo);
			ret = new byte[0];

		} finally {
			try {
				oStream.close();

			} catch (IOException e) {
				final HashMap<String, String> tmpInfo
					= new HashMap<String, String>();
				tmpInfo.put("exceptionMsg", e.getMessage());
				SdeCmnErrorManager.handleError(20, 8, tmpInfo);
				SdeCmnLogTrace.e(TAG, e.getMessage());
				ret = new byte[0];
			}
		}

		SdeCmnLogTrace.d(TAG, "getBytes#OUT");
		return ret;
	}

	/**
	 * SdeCommSettingDelegateをセットするメソッド。
	 * @param delegate SdeCommSettingDelegate
	 */
    public static void setSettingDelegate(SdeCommSettingDelegate delegate){
    	SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
    	// Once a delegate is stored, later calls leave it in place; a null argument leaves the
    	// field null, so a later call can still set one.
    	if(mSettingDelegate == null){
    		mSettingDelegate = delegate;
    		SdeCmnLogTrace.d(new Throwable().getStackTrace());
    	}
    	SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
    }
}
