/*
 * String helpers for server exchanges: reading one XML attribute by case-insensitive name,
 * building a name=value query string in which values stored in SdeDataManager replace the caller's
 * values, and writing a map as a brace-wrapped list of key:'value' items. The helpers share no
 * state.
 */
package com.zenlabex.jp.sbrowser4android.common;

import com.zenlabex.jp.sbrowser4android.data.SdeDataManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

/**
 * サーバレスポンスを解析するためのユーティリティクラス
 *
 */
public class SdeCmnDicUtility {

	/* 定数定義 */
	private static final String TAG = "SdeCmnDicUtility";

	/**
	 * 指定した属性値(AttributeValue)を返却する。
	 *
	 * @param parser
	 *            XmlPullParser
	 * @param attName
	 *            AttributeName
	 * @return AttributeValue 取得した属性値(見つからない場合はnull)
	 */
	public static String getValue(final XmlPullParser parser, final String attName) {

		SdeCmnLogTrace.d(TAG, "getValue#IN AttributeName:" + attName);

		String attValue = null;

		// A null parser gives null; a null attName throws once the element has any attribute,
		// since equalsIgnoreCase is called on it.
		if (parser == null) {
			SdeCmnLogTrace.w(TAG, "getValue#OUT Parser is null");
			return null;
		}

		final int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			// The first attribute whose name matches ignoring case wins; when none matches the
			// result stays null.
			if (attName.equalsIgnoreCase(parser.getAttributeName(i))) {
				attValue = parser.getAttributeValue(i);
				break;
			}
		}

		// 属性が見つかっていなければログ出力抑制
		if (attValue != null) {
			SdeCmnLogTrace.d(TAG, "getValue#OUT AttributeValue:" + attValue);
		}

		return attValue;
	}

	// ------------------------------------------------------------------
	/**
	 * リクエストパラメータから「名前=値」の文字列を生成する。
	 *
	 * @param params
	 *            リクエストパラメータ
	 * @return 名前=値を&で繋いだ文字列
	 */
	public static String getRequestParams(final Map<String, String> params) {

		SdeCmnLogTrace.d(TAG, "getRequestParams#IN");

		String paramsStr = "";

		// A null or empty map gives the empty string.
		if ((params != null) && (!params.isEmpty())) {

			// リクエストパラメータと共通データの繋ぎ込み
			final Set<Entry<String, String>> entrySet = params.entrySet();
			for (final Entry<String, String> s : entrySet) {

				final String key = s.getKey();

				// A value stored under the same key in SdeDataManager overrides the map's value:
				// with map {id=1} and a stored id of 7 the pair is id=7.
				String value = SdeDataManager.getStringData(key);
				if (value == null) {
					// If both are null, escapeValue returns null and the concatenation writes the
					// text null.
					value = s.getValue();
				}

				// The first pair gets no "&" in front. "&" and "=" inside a value are percent-escaped.
				if (paramsStr.length() < 1) {
					paramsStr = key + "=" + escapeValue(value);
				} else {
					paramsStr = paramsStr + "&" + key + "=" + escapeValue(value);
				}
			}

		}

		SdeCmnLogTrace.d(TAG, "getRequestParams#OUT " + "PostParam:" + paramsStr);
		return paramsStr;
	}

	/**
	 * 値に含まれる区切り文字をパーセントエスケープする。
	 */
	public static String escapeValue(final String value) {
		if (value == null) {
			return null;
		}
		// For example a=b&c becomes a%3Db%26c; other characters are left as they are.
		return value.replace("&", "%26").replace("=", "%3D");
	}

	// ------------------------------------------------------------------
	/**
	 * HashMapをJSONの配列に変換する。
	 *
	 * @param hashMap
	 *            変換元のHashMap
	 * @return JSONの配列文字列
	 */
	public static String hashToArrayString(final HashMap<String, String> hashMap) {

		SdeCmnLogTrace.d(TAG, "hashToJsonString#IN");

		// Keys are written bare and values inside single quotes with no escaping, so {k=v} gives
		// {k:'v'} and an empty map gives {}.
		String retValue = "{";

		// エレメントの取得と要素の追加
		final Set<String> keys = hashMap.keySet();
		for (final String key : keys) {
			retValue += key + ":'" + hashMap.get(key) + "',";
		}

		// 最後のカンマを取り除く
		if (retValue.endsWith(",")) {
			retValue = retValue.substring(0, retValue.length() - 1);
		}

		// 閉じる
		retValue += "}";

		SdeCmnLogTrace.d(TAG, "hashToJsonString#OUT");

		return retValue;
	}
}
