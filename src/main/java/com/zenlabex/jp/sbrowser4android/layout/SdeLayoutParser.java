/*
 * Builds one screen from the layout XML held in the layout data set. It pull-parses the document,
 * finds the screen element whose name matches, and applies that screen's bgcolor to the activity.
 * Each widget, header or footer inside that screen is gathered, with its frame and param children,
 * into an SdeLayoutWidgetManager, which is handed to the activity when its end tag closes.
 * Failures are logged and reported to SdeCmnErrorManager under ERROR_ID_LAYOUT and
 * MSG_ID_FILE_PARSER_FAIL. The parser and background colour are static, so calls share them.
 */
package com.zenlabex.jp.sbrowser4android.layout;

import android.graphics.Color;
import android.util.Xml;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnDicUtility;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnErrorManager;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlActivity;
import com.zenlabex.jp.sbrowser4android.data.SdeDataManager;
import com.zenlabex.jp.sbrowser4android.extend.SdeCmnErrorInfo;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiVarSpec;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SdeLayoutParser {
	
	/**
	 * Only static members are used, so no instance is ever created.
	 */
	private SdeLayoutParser() {
	}

	private static final String TAG = "SdeLayoutParser" ;

	public static final String TAG_FOOTER = "footer";

	public static final String TAG_HEADER = "header";

	private static final String TAG_LAYOUT = "layout";
	private static final String TAG_FRAME = "frame";
	private static final String TAG_PARAM = "param";
	private static final String TAG_WIDGET = "widget";
	private static final String TAG_SCREEN = "screen";
	private static final String KEY_BACKGROUND = "bgcolor";
	
	// Parser //
	private static XmlPullParser parser;
	
	// Color //
	private static int mBackgroundColor = Color.WHITE;
	
	private static final String KEY_SCRIPT = "script";
	
	private static final String KEY_USE_IFRAME = "useiFrame";

	private static final String KEY_SCALABLE = "scalable";
	
	private static final String KEY_METHOD = "method";
	
	private static final String KEY_ORIENTATION = "orientation";
	
	private static final String KEY_URL = "url";
	
	private static final String KEY_NAME = "name";
	
	private static final String KEY_WIDTH = "width";
	
	private static final String KEY_HEIGHT = "height";
	
	private static final String KEY_X = "x";
	
	private static final String KEY_Y = "y";
	
	private static final String KEY_PARAM_KEY = "key";
	
	private static final String KEY_PARAM_VALUE = "value";

	/**
	 * Parse Layout File.
	 * Reads the screen of the layout data set (SdeUiVarSpec.NAME_SDK_LAYOUT), applies its
	 * background colour and hands each widget, header and footer to the activity.
	 * @param activity SdeCntlActivity
	 * @param screenName screenName
	 * @return true when the screen was found and built
	 */
	public static boolean parseLayout(SdeCntlActivity activity, String screenName) {
		SdeCmnLogTrace.d(TAG, "parseLayout#IN Screen:" + screenName);

		boolean result = false;
		try {
			parser = Xml.newPullParser();
			// Only the first element of the layout data set is parsed, read as UTF-8.
			parser.setInput(new ByteArrayInputStream(SdeDataManager.getDataSet(SdeUiVarSpec.NAME_SDK_LAYOUT).get(0)), "UTF-8");
			boolean inScreen = false;
			SdeLayoutWidgetManager widget = null;
			// For text events getName returns null, so isWidget is false and none of the branches
			// below apply.
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				String tag = parser.getName();
				boolean isWidget = TAG_WIDGET.equals(tag) || TAG_HEADER.equals(tag) || TAG_FOOTER.equals(tag);
				if (eventType == XmlPullParser.START_TAG) {
					if (TAG_SCREEN.equals(tag)) {
						// Each screen start tag recomputes inScreen, so only a screen whose name
						// equals screenName is collected; if two screens share the name, both are
						// applied.
						inScreen = screenName.equals(SdeCmnDicUtility.getValue(parser, KEY_NAME));
						if (inScreen) {
							setBackgroundColor(activity, SdeCmnDicUtility.getValue(parser, KEY_BACKGROUND));
							// Marks that a match was found, even if building its widgets fails
							// later.
							result = true;
						}
					} else if (inScreen && isWidget) {
						// frame and param tags are applied only while a widget is open, that is
						// between its start and end tags.
						widget = new SdeLayoutWidgetManager();
						widget.setWidgetName(SdeCmnDicUtility.getValue(parser, KEY_NAME));
						widget.setUrl(SdeCmnDicUtility.getValue(parser, KEY_URL));
						widget.setScript(SdeCmnDicUtility.getValue(parser, KEY_SCRIPT));
						widget.setIFrameStatus(SdeCmnDicUtility.getValue(parser, KEY_USE_IFRAME));
						widget.setScalableStatus(SdeCmnDicUtility.getValue(parser, KEY_SCALABLE));
						widget.setMethod(SdeCmnDicUtility.getValue(parser, KEY_METHOD));
					} else if (widget != null && TAG_FRAME.equals(tag)) {
						// All four numbers must parse: a missing or non-numeric value throws,
						// which aborts the whole parse. Widgets already handed to the activity
						// stay there. Example: orientation="portrait" x="0" y="0" width="320"
						// height="48" sets only the portrait values.
						widget.setLayoutInfo(SdeCmnDicUtility.getValue(parser, KEY_ORIENTATION),
								Integer.parseInt(SdeCmnDicUtility.getValue(parser, KEY_X)),
								Integer.parseInt(SdeCmnDicUtility.getValue(parser, KEY_Y)),
								Integer.parseInt(SdeCmnDicUtility.getValue(parser, KEY_WIDTH)),
								Integer.parseInt(SdeCmnDicUtility.getValue(parser, KEY_HEIGHT)));
					} else if (widget != null && TAG_PARAM.equals(tag)) {
						// A repeated key replaces the earlier value for that widget.
						widget.setParameter(SdeCmnDicUtility.getValue(parser, KEY_PARAM_KEY),
								SdeCmnDicUtility.getValue(parser, KEY_PARAM_VALUE));
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (TAG_SCREEN.equals(tag)) {
						inScreen = false;
					} else if (widget != null && isWidget) {
						// Passes the tag name, such as header or footer, so the activity can tell
						// which kind of widget this is.
						activity.createLayoutWidget(tag, widget);
						widget = null;
					}
				}
			}
			// A missing screen is thrown so that it goes through the same logging and error
			// reporting as a parse failure.
			if (!result) {
				throw new XmlPullParserException("No screen " + screenName + " in " + TAG_LAYOUT);
			}
			// Runs only after every widget of the matched screen has been created.
			activity.showHeaderAndFooter();
		} catch (Exception e) {
			SdeCmnLogTrace.w(TAG, "parseLayout#Parse layout failed", e);
			handleParseError(e);
			result = false;
		}
		SdeCmnLogTrace.d(TAG, "parseLayout#OUT " + String.valueOf(result).toUpperCase());
		return result;
	}
	
	/**
	 * Set Background Color.
	 * @param activity SdeCntlActivity
	 * @param color Color
	 */
	private static void setBackgroundColor(SdeCntlActivity activity, String color) {
		SdeCmnLogTrace.d(TAG, "setBackgroundColor#IN Color:" + color);
		
		try {
			// A bad or missing colour throws. mBackgroundColor then keeps its last value, which
			// starts as white or is the previous screen's colour, and that value is still applied
			// below.
			mBackgroundColor = Color.parseColor(color);
		} catch (Exception e) {
			SdeCmnLogTrace.w(TAG, "setBackgroundColor#Set background failed", e);
			handleParseError(e);
		}
		activity.mBaseLayout.setBackgroundColor(mBackgroundColor);
		
		SdeCmnLogTrace.d(TAG, "setBackgroundColor#OUT");
	}
	/**
	 * Reports a layout failure.
	 * @param e the failure
	 */
	private static void handleParseError(Exception e) {
		HashMap<String, String> exData = new HashMap<String, String>();
		// Stores the exception message, which may be null, under the layout-file detail key.
		exData.put(SdeCmnErrorInfo.KEY_LAYOUTFILE,e.getMessage());
		SdeCmnErrorManager.handleError(
				SdeCmnErrorInfo.ERROR_ID_LAYOUT,
				SdeCmnErrorInfo.MSG_ID_FILE_PARSER_FAIL,
				exData);
	}

	/**
	 * Get Background Color.
	 */
	public static int getBackgroundColor() {
		SdeCmnLogTrace.d(TAG, "getBackgroundColor#IN");
		
		SdeCmnLogTrace.d(TAG, "getBackgroundColor#OUT Color:" + mBackgroundColor);
		// Returns the colour set by the most recent successful parseColor, or white if none has
		// succeeded.
		return mBackgroundColor;
	}
}
