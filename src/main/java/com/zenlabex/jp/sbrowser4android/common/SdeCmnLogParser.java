/*
 * Loads the logging settings for two logs, native and operation, into two shared static SdeLogInfo
 * objects. parseConfig copies the bundled Config.zip asset into app-private storage and extracts
 * it with unzip. It then reads Config.xml with a pull parser, filling _nativeInfo from the native
 * element and _operationInfo from the operation element. Numeric attributes pass through
 * parseHalfWidthInt, and validateConfig then range-checks both objects and sets each one's
 * isLosOutput flag. Callers read the results through getNativeLogInfo and getOperationLogInfo once
 * parseConfig has run.
 */
package com.zenlabex.jp.sbrowser4android.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Utility class for parsing SDE logging Configuration.
 *
 */
public class SdeCmnLogParser {
    // SDE Logging XML
    private static final String TAG_SDE = "sde";

    private static final String TAG_LOG = "log";
    private static final String TAG_CONFIG = "config";
    private static final String TAG_NATIVE = "native";

    // Output file name for Native Log
    private static final String KEY_NAME = "name";

    // Log size(byte)
    private static final String KEY_SIZE = "size";
    /**
     * Default size for both the native and the operation element; validateConfig accepts MIN_SIZE
     * up to MAX_SIZE (native) or MAX_SIZE_OPERATION (operation), both ends inclusive.
     */
    private static final int DEFAULT_NATIVE_SIZE = 0;
    private static final int MIN_SIZE = 0;
    private static final int MAX_SIZE = 5 * 1024;  //5KB(Native)
    private static final int MAX_SIZE_OPERATION = 5 * 1024;  //5KB(Operation)

    // Log size(Kbyte)
    private static final String KEY_MAX_SIZE = "max_size";
    /**
     * validateConfig accepts 0 to MAX_MAX_SIZE inclusive, and also rejects a size larger than
     * maxSize.
     */
    private static final int DEFAULT_MAX_SIZE = 100 * 1024;
    private static final int MIN_MAX_SIZE = 0;
    private static final int MAX_MAX_SIZE = 100 * 1024; //100MB

    // Loggin Level
    private static final String KEY_LEVEL = "level";
    public static final String LOG_LEVEL_DEBUG = "DEBUG";
    public static final String LOG_LEVEL_INFO = "INFO";
    public static final String LOG_LEVEL_WARN = "WARN";
    public static final String LOG_LEVEL_ERROR = "ERROR";
    public static final String LOG_LEVEL_FATAL = "FATAL";

    // Rotate span
    private static final String KEY_ROTATE_SPAN = "rotatespan";
    /**
     * Used when rotatespan is absent; validateConfig accepts only MIN_ROTATE_SPAN to
     * MAX_ROTATE_SPAN inclusive.
     */
    private static final int DEFAULT_ROTATE_SPAN = 30;
    private static final int MIN_ROTATE_SPAN = 0;
    private static final int MAX_ROTATE_SPAN = 23;

    // Save period
    private static final String KEY_SAVE_PERIOD = "save_period";
    /**
     * Used when save_period is absent; validateConfig accepts 0 to 30 inclusive.
     */
    private static final int DEFAULT_SAVE_PERIOD = 0;
    private static final int MIN_SAVE_PERIOD = 0;
    private static final int MAX_SAVE_PERIOD = 30;

    // Output file name for Operation Log
    private static final String TAG_OPERATION = "operation";

    // Log format used for each log id.
    private static final String KEY_FORMAT = "format";
    /**
     * Tokens allowed in the space-separated format attribute; validateConfig fails the
     * configuration if any token is not one of the ten listed in its knownFormats array.
     */
    private static final String LOS_DATE = "DATE";            // DateTime
    private static final String LOS_KIND = "KIND";            // Log category
    private static final String LOS_PROCESS_ID = "PROCESS_ID";      // ProcessID
    private static final String LOS_CONTENTS_ID = "CONTENTS_ID";        // ContentsID
    private static final String LOS_VERSION = "VERSION";           // Version control variable
    private static final String KEY_LOG_VER = "logver";
    private static final String LOS_DEVICE_ID = "DEVICE_ID";         // Device id
    private static final String LOS_LOCATION = "LOCATION";          // Location
    private static final String KEY_LOCATION = "location";
    /**
     * location, tapbtn and transition all default to 0 and must end up as 0 or 1 to pass
     * validation.
     */
    private static final int DEFAULT_LOS_LOCATION = 0;
    private static final String LOS_USER = "USER";              // Other Application
    private static final String LOS_MACHINE_NAME = "MACHINE_NAME";        // Machine name
    private static final String LOS_DATA = "DATA";              // DATA

     // Log for Tap Btn
    private static final String KEY_TAP_BTN = "tapbtn";
    private static final int DEFAULT_LOS_TAP_BTN = 0;

    // Log for Transition
    private static final String KEY_TRANSITION = "transition";
    private static final int DEFAULT_LOS_TRANSITION = 0;

    // Log for MDM
    private static final String KEY_MDM = "mdm";

    public static final String LOG_DIR = "SBrowser";

    /**
     * Only the native level is checked against this list, by exact case-sensitive List.contains,
     * so "debug" or a missing level fails.
     */
    private static String[] LOG_LEVELS = {
            LOG_LEVEL_FATAL,
            LOG_LEVEL_ERROR,
            LOG_LEVEL_WARN,
            LOG_LEVEL_INFO,
            LOG_LEVEL_DEBUG
    };

    /**
     * parseConfig writes fields into these objects in place, so references already taken from the
     * getters see later results; an element absent from Config.xml leaves its object's fields as
     * they were.
     */
    private static SdeLogInfo _nativeInfo = new SdeLogInfo();
    private static SdeLogInfo _operationInfo = new SdeLogInfo();

    private static final String TAG = "SdeCmnLogParser";
    /**
     * Gets information about Native logging options.
     * @return NativeLogInfo
     */
    public static SdeLogInfo getNativeLogInfo() {
        return _nativeInfo;
    }

    /**
     * Gets information about Operation logging options.
     * @return OperationLogInfo
     */
    public static SdeLogInfo getOperationLogInfo() {
        return _operationInfo;
    }

    /**
     * Loads configuration string resource and parses.
     * @param context
     * @return Whether seccuessfully to load configuration.
     */
     public static boolean parseConfig(final Context context) {
         // Returns true only if copy, extraction and parse all succeed and validateConfig also
         // passes; a failing step clears b while the later steps still run where they can.
         SdeCmnLogTrace.d(TAG, "parseConfig#IN");

         boolean b = true;
         final XmlPullParser parser = Xml.newPullParser();
         InputStream zis = null;
         InputStreamReader isr = null;
         File file;
         try {
             final AssetManager as = context.getResources().getAssets();
             FileOutputStream fos = null;
             // A failed copy marks the result invalid, but unzipping and parsing still go on.
             try {
                 // Copied in 4096-byte chunks to Config.zip.tmp, with MODE_PRIVATE replacing any
                 // earlier copy, because zip4j's ZipFile opens a file path rather than an asset
                 // stream.
                 zis = as.open("Config.zip");
                 fos = context.openFileOutput("Config.zip.tmp",
                         Context.MODE_PRIVATE);
                 final byte[] b3 = new byte[4096];
                 int bread;
                 while (true) {
                     bread = zis.read(b3);
                     if (-1 == bread) {
                         break;
                     }
                     fos.write(b3, 0, bread);
                 }
             } catch (Exception e) {
                 b = false;
             } finally {
                 if (fos != null) {
                     fos.close();
                 }
                 // zis is closed here and then reassigned to the Config.xml stream, so the outer
                 // finally closes only that second stream.
                 if (zis != null) {
                     zis.close();
                 }
             }

             // unzip returns false for an unencrypted or unreadable archive, so the result is marked
             // invalid while parsing continues with the extracted file.
             if (!unzip(context.getFilesDir() + "/" + "Config.zip.tmp", context.getFilesDir() + "/")) {
                 b = false;
             }

             // Config.xml is opened whatever unzip returned; if no such file exists,
             // FileInputStream throws FileNotFoundException and the catch below clears b.
             file = new File(context.getFilesDir() + "/", "Config.xml");
             zis = new FileInputStream(file);
             isr = new InputStreamReader(zis, "UTF-8");
             parser.setInput(isr);

             int eventType = parser.getEventType();
             String tag;
             // parse
             while (eventType != XmlPullParser.END_DOCUMENT) {
                 switch (eventType) {
                     case XmlPullParser.END_TAG:
                         tag = parser.getName();
                         break;
                     case XmlPullParser.TEXT:
                         tag = parser.getName();
                         break;
                     case XmlPullParser.START_TAG:
                         tag = parser.getName();
                         // Attributes are read only on start tags; getAttributeValue returns null
                         // for an absent attribute, which parseHalfWidthInt turns into the
                         // default, while name, level, format and logver stay null.
                         if (tag.equals(TAG_NATIVE)) {
                             _nativeInfo.name = parser.getAttributeValue(null, KEY_NAME);
                             // Example: name="app.log" gives baseName "app" and extention "log";
                             // size="abc" gives -1, which later fails the MIN_SIZE check.
                             _nativeInfo.baseName = getBaseName(_nativeInfo.name);
                             _nativeInfo.extention = getExtention(_nativeInfo.name);
                             _nativeInfo.size = parseHalfWidthInt(parser.getAttributeValue(null, KEY_SIZE), DEFAULT_NATIVE_SIZE);
                             _nativeInfo.maxSize = parseHalfWidthInt(parser.getAttributeValue(null, KEY_MAX_SIZE), DEFAULT_MAX_SIZE);
                             _nativeInfo.level = parser.getAttributeValue(null, KEY_LEVEL);
                             _nativeInfo.rotateSpan = parseHalfWidthInt(parser.getAttributeValue(null, KEY_ROTATE_SPAN), DEFAULT_ROTATE_SPAN);
                             _nativeInfo.savePeriod = parseHalfWidthInt(parser.getAttributeValue(null, KEY_SAVE_PERIOD), DEFAULT_SAVE_PERIOD);
                         } else if (tag.equals(TAG_OPERATION)) {
                             // The operation element also supplies format, logver and three 0/1
                             // flags, and takes its size default from DEFAULT_NATIVE_SIZE; if
                             // either element appears twice, the later one wins.
                             _operationInfo.name = parser.getAttributeValue(null, KEY_NAME);
                             _operationInfo.baseName = getBaseName(_operationInfo.name);
                             _operationInfo.extention = getExtention(_operationInfo.name);
                             _operationInfo.size = parseHalfWidthInt(parser.getAttributeValue(null, KEY_SIZE), DEFAULT_NATIVE_SIZE);
                             _operationInfo.maxSize = parseHalfWidthInt(parser.getAttributeValue(null, KEY_MAX_SIZE), DEFAULT_MAX_SIZE);
                             _operationInfo.level = parser.getAttributeValue(null, KEY_LEVEL);
                             _operationInfo.rotateSpan = parseHalfWidthInt(parser.getAttributeValue(null, KEY_ROTATE_SPAN), DEFAULT_ROTATE_SPAN);
                             _operationInfo.savePeriod = parseHalfWidthInt(parser.getAttributeValue(null, KEY_SAVE_PERIOD), DEFAULT_SAVE_PERIOD);
                             _operationInfo.format = parser.getAttributeValue(null, KEY_FORMAT);
                             _operationInfo.ver = parser.getAttributeValue(null, KEY_LOG_VER);
                             _operationInfo.location = parseHalfWidthInt(parser.getAttributeValue(null, KEY_LOCATION), DEFAULT_LOS_LOCATION);
                             _operationInfo.tapBtn = parseHalfWidthInt(parser.getAttributeValue(null, KEY_TAP_BTN), DEFAULT_LOS_TAP_BTN);
                             _operationInfo.transition = parseHalfWidthInt(parser.getAttributeValue(null, KEY_TRANSITION), DEFAULT_LOS_TRANSITION);

                         }
                         break;
                 }
                 eventType = parser.next(); // parser next ele
             }
         }  catch (XmlPullParserException error) {
             b = false;
         } catch (ZipException e) {
             b = false;
         } catch (FileNotFoundException error) {
             b = false;
         } catch (Exception error) {
             b = false;
         } finally {
             // Closing zis and then isr closes the same underlying stream twice; any exception
             // from either close is swallowed.
             try {
                 if (zis != null) {
                     zis.close();
                 }
                 if (isr != null) {
                     isr.close();
                 }
             } catch (Exception e) {
                 // close failures are ignored
             }
         }

         // validateConfig is the left operand so it always runs, even after a failed load, and
         // isLosOutput is recomputed every time.
         b = validateConfig() && b;

         SdeCmnLogTrace.d(TAG, "parseConfig#OUT");
         return b;
     }

    /**
     * Validates SDE Logging configuration.
     * @return Validity
     */
    private static boolean validateConfig() {
        // Every check clears b instead of returning early, so all checks run and b is then used to
        // set both isLosOutput flags.
        boolean b = true;
        if (_nativeInfo.size < MIN_SIZE || MAX_SIZE < _nativeInfo.size) {
            b = false;
        }
        if (_nativeInfo.maxSize < MIN_MAX_SIZE || MAX_MAX_SIZE < _nativeInfo.maxSize) {
            b = false;
        }
        if (!Arrays.asList(LOG_LEVELS).contains(_nativeInfo.level)) {
            b = false;
        }
        if (_nativeInfo.rotateSpan < MIN_ROTATE_SPAN || MAX_ROTATE_SPAN < _nativeInfo.rotateSpan) {
            b = false;
        }
        if (_nativeInfo.savePeriod < MIN_SAVE_PERIOD || MAX_SAVE_PERIOD < _nativeInfo.savePeriod) {
            b = false;
        }

        if (_operationInfo.size < MIN_SIZE || MAX_SIZE_OPERATION < _operationInfo.size) {
            b = false;
        }
        if (_operationInfo.maxSize < MIN_MAX_SIZE || MAX_MAX_SIZE < _operationInfo.maxSize) {
            b = false;
        }
        if (_operationInfo.rotateSpan < MIN_ROTATE_SPAN || MAX_ROTATE_SPAN < _operationInfo.rotateSpan) {
            b = false;
        }
        if (_operationInfo.savePeriod < MIN_SAVE_PERIOD || MAX_SAVE_PERIOD < _operationInfo.savePeriod) {
            b = false;
        }
        if (TextUtils.isEmpty(_operationInfo.format)) {
            b = false;
        }
        if (_operationInfo.location < 0 || 1 < _operationInfo.location) {
            b = false;
        }
        if (_operationInfo.tapBtn < 0 || 1 < _operationInfo.tapBtn) {
            b = false;
        }
        if (_operationInfo.transition < 0 || 1 < _operationInfo.transition) {
            b = false;
        }
        // Cross-check between fields: size 5000 with max_size 4000 fails here even though each
        // value is inside its own range.
        if (_nativeInfo.size > _nativeInfo.maxSize) {
            b = false;
        }
        if (_operationInfo.size > _operationInfo.maxSize) {
            b = false;
        }

        // format validation
        if (_operationInfo.format != null) {
            // Splits on a single space, so "DATE KIND DATA" passes, "DATE TIME" fails on TIME, and
            // two adjacent spaces yield an empty token that fails.
            String[] formats = _operationInfo.format.split(" ");
            String[] knownFormats = {LOS_DATE, LOS_KIND, LOS_PROCESS_ID, LOS_CONTENTS_ID, LOS_VERSION, LOS_DEVICE_ID, LOS_LOCATION, LOS_USER, LOS_MACHINE_NAME, LOS_DATA};
            List<String> knownFormatList = Arrays.asList(knownFormats);
            for (String format : formats) {
                if (!knownFormatList.contains(format)) {
                    b = false;
                    break;
                }
            }
        }

        // is LOS output
        if (TextUtils.isEmpty(_nativeInfo.name)) {
            // A log with no name never outputs; a named log outputs only if the whole
            // configuration, covering both logs, validated.
            _nativeInfo.isLosOutput = false;
        } else {
            _nativeInfo.isLosOutput = b;
        }
        if (TextUtils.isEmpty(_operationInfo.name)) {
            _operationInfo.isLosOutput = false;
        } else {
            _operationInfo.isLosOutput = b;
        }

        return b;
    }

    private static final String Config_password = "CONFIG_ZIP_PASSWORD";

     /**
      * Extracts every entry of src into dest and returns true only when the archive is encrypted
      * and extraction completes; the password is set before extractAll so encrypted entries can be
      * read, and an unencrypted archive is still extracted.
      */
     private static boolean unzip(String src, String dest) throws ZipException {
         SdeCmnLogTrace.d(TAG, "unzip#IN src: " + src);
         boolean isUnzip = true;

         // A bad or missing archive is logged and returns false, as an unencrypted one does.
         try (ZipFile zf = new ZipFile(src)) {
             if (zf.isEncrypted()) {
                 zf.setPassword(Config_password.toCharArray());
             } else {
                 isUnzip = false;
             }
             zf.extractAll(dest);
             SdeCmnLogTrace.d(TAG, "unzip#OUT dest: " + dest);
         } catch (IOException e) {
             SdeCmnLogTrace.e(TAG, e.getMessage());
             isUnzip = false;
         }

         return isUnzip;
     }

    /**
     * Tries to parse integer value from half width character.
     * @param value
     * @param defaultValue
     * @return int
     */
    private static int parseHalfWidthInt(String value, int defaultValue) {
        // null gives defaultValue, a string of digits is parsed, and anything else, such as "-5"
        // or "3.5", gives -1, which fails every range check. Example: "30" gives 30. A digit
        // string too large for int makes parseInt throw NumberFormatException, which parseConfig's
        // catch turns into false.
        if (value == null) {
            return defaultValue;
        }
        if (TextUtils.isDigitsOnly(value)) {
            return Integer.parseInt(value);
        }
        return -1; // invalid
    }

    /**
     * Gets base file name.
     * @param name
     * @return base name
     */
    public static String getBaseName(String name) {
        // Cuts at the last period: "app.log" gives "app", "a.b.log" gives "a.b", "log" stays
        // "log", and null returns null.
        if (name == null) {
            return name;
        }

        // If period is not found, return name itself.
        String res = name;
        int index = name.lastIndexOf(".");
        if (index != -1) {
            res = name.substring(0, index);
        }
        return res;
    }

    /**
     * Gets Extension.
     * @param name
     * @return extension
     */
    public static String getExtention(String name) {
        // Takes the text after the last period: "a.b.log" gives "log", while "log", "app." and
        // null all give "".
        if (name == null) {
            return "";
        }

        // Period is not be included in the extension.
        String res = "";
        int index = name.lastIndexOf(".");
        if (index != -1) {
            res = name.substring(index + 1);
        }
        return res;
    }
}
