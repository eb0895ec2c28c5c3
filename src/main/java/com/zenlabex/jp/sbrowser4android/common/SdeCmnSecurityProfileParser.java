/*
 * Loads and validates the browser's security profile. xmlParse picks a SecurityProfile.zip from an
 * SD-card folder, from the app's files directory or from a copy of the packaged asset. It extracts
 * the archive with a password into the files directory and walks the extracted SecurityProfile.xml
 * with a pull parser. Recognised elements are range- or length-checked and stored in this object's
 * fields, a few in SdeUiSharedData. Grouped entries such as bookmarks, hook URLs and file
 * directives build up in locals and are committed at their closing tag. A final pass checks
 * required tags and dependent settings, and failures surface as XmlPullParserException carrying
 * the profile-open error prefix.
 */
package com.zenlabex.jp.sbrowser4android.common;

import android.content.Context;
import android.util.Xml;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiSharedData;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiVarSpec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for the security profile settings file
 */
public class SdeCmnSecurityProfileParser {

    /** Start of tag definition */
    /** Tag SETTINGS */
    private static final String SETTINGS = "settings";
    /** Tag COPY_PASTE */
    public static final String KEY_COPY_PASTE = "copy_paste";

    /**
     * Application context kept for the helpers that run after construction. The profile-open error
     * text, the installed-archive path check and the SdeUiSharedData reads and writes all go
     * through this field, not through the context passed to xmlParse.
     */
    private Context context = null;

    /**
     * Constructor
     *
     * @param context
     */
    public SdeCmnSecurityProfileParser(Context context) {
        // Construction fixes two flags that xmlParse later depends on. isAssetRead_ becomes true
        // when openFileInput cannot find SecurityProfile.zip in the files directory, and xmlParse
        // may fall back to the packaged asset only in that case. isHomeApp decides whether several
        // device-level settings are honoured or forced off.
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        // Determine whether to use the SecurityProfile zip file in Assets
        isAssetRead_ = useAssetSettingsFile(context);

        // Assigned after useAssetSettingsFile, which works from the constructor argument, so
        // nothing earlier in the constructor may rely on this field.
        this.context = context;

        // Determine if the application has no launcher entry
        SdeCmnLogTrace.d(TAG, context.getPackageName());
        // isHomeApp keeps its default of true when the package has no launch intent; otherwise it
        // becomes true only when that intent lacks the LAUNCHER category. For example, a launch
        // intent carrying android.intent.category.LAUNCHER gives false, which lets xmlParse honour
        // essential_process_name, usb_debug_mode, removable_storage_monitor and timeout_period
        // instead of forcing them to empty or 0.
        if (context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()) != null) {
            isHomeApp = !context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).
                    getCategories().contains("android.intent.category.LAUNCHER");
        }

        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    /**
     * Check character string to contain single byte alphanumeric only 
     *
     * @param str            character string
     * @return true only single byte alphanumeric, false contains other than single byte alphanumeric
     */
    private static Boolean isHalfWidthAlphanumeric(String str){
        // Compares the character count with the byte count from getBytes() in the platform default
        // charset, UTF-8 on Android. "12" has 2 chars and 2 bytes and passes, while a full-width
        // "１２" has 2 chars but 6 bytes and fails. Null and empty strings count as true. Letters
        // and punctuation pass as well; only multi-byte characters are rejected.
        Boolean refValue = true;
        // Check for presence / absence of set values and the byte length of the string
        if ( str !=null && 0 != str.length() &&  str.length() != str.getBytes().length){
            refValue = false;
        }
        return refValue;
    }
    /**
     * Convert string to integer
     *
     * @param str            character string (half-width numerals only)
     * @return parseInt() result, or -1 if the string contains other than single byte characters
     */
    private static int parseHalfWidthInt(String str) {

        // Returns -1 for strings holding multi-byte characters, so the callers' range checks
        // reject them. Otherwise Integer.parseInt decides: "1" gives 1, while "a" or " 1" with a
        // leading space throw NumberFormatException, which the outer catch in xmlParse turns into
        // the e001001001 profile error. Callers pass the XML text untrimmed.
        if(isHalfWidthAlphanumeric(str)){
            return Integer.parseInt(str);
        } else {
            return -1;
        }
    }

    /**
     * Parse settings file
     *
     * @param context 
     * @throws XmlPullParserException
     */
    public void xmlParse(Context context) throws Exception {
        // Runs in two phases. The first chooses the profile source, extracts it and attaches a
        // UTF-8 reader to the parser; any failure there becomes a profile-open
        // XmlPullParserException before parsing starts. The second walks the events, validating
        // and storing values as they arrive, then checks required tags and cross-field rules.
        // Fields are not reset on entry, so a second call on the same instance appends to the list
        // settings and keeps the version and max_tab_num from the first call.
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        final XmlPullParser xpp = Xml.newPullParser();
        String os;
        // True between a START_TAG and the next END_TAG. The bookmark handlers rely on it to
        // ignore whitespace that follows a closing myfavorite_url or myfavorite_title tag, when
        // tagName still holds that element's name.
        Boolean isInTag = false;
        // Serves two jobs. Every opened tag name is put with an empty value, so the final pass can
        // tell which required tags appeared. Prefixed keys such as "whitelist_" + value or
        // "title_" + title record list entries already seen, so repeated entries are rejected.
        Map<String, String> requireMap = new HashMap<String, String>(); 

        // Accumulators for one directive. extention and mimeType describe the current file element
        // and are cleared at its END_TAG; openPkg and openClass are shared by every file of the
        // directive and cleared at the directive's END_TAG.
        String extention = "";
        String mimeType = "";
        String openPkg = "";
        String openClass = "";

        // Accumulators for one bookmark (title, favoriteUrl) and one hook entry (url, urlId,
        // olditemSet). The text handlers fill them and the matching END_TAG handler commits and
        // clears them; urlId receives the changed_url text and olditemSet the operation_id text.
        String title = "";
        String favoriteUrl = "";
        String urlId = "";
        String url = "";
        String olditemSet = "";

        // Set to 1 when a title, or below a URL, was read inside the current myfavorite_info. Both
        // counters must be 1 when the bookmark closes, otherwise the profile is rejected.
        int titleSetCnt = 0;

        int urlSetCnt = 0;

        // Start - parsing the data in the xml
        InputStream inputStream_ = null;
        // Declared outside the first try so that the finally block of the second phase can close
        // them once parsing ends.
        InputStream inputStreamFile_ = null;
        FileOutputStream fileOutputStreamAsset_ = null;
        File fileAsset_ = null;
        File file_ = null;

        InputStreamReader inputStreamReader = null;

        try {
            // Three sources, tested in this order: the SD-card archive when isSDCardRead_ is set;
            // the packaged asset when internal reading is off or no installed archive is found;
            // otherwise the installed archive. Every branch extracts into the files directory and
            // reads SecurityProfile.xml from there.
            if(isSDCardRead_) {
                // Read the profile from the SD card
                unzip(SdeUiVarSpec.SDCARD_PATH + File.separatorChar + "sdedemo" +
                        File.separatorChar + "SecurityProfile.zip", context.getFilesDir() + File.separator);

                // Opens the XML produced by the unzip above. If the archive held no
                // SecurityProfile.xml, the FileNotFoundException is mapped to e001001002 below.
                file_ = new File(context.getFilesDir() + File.separator + "SecurityProfile.xml");
                inputStreamFile_ = new FileInputStream(file_);
                inputStreamReader = new InputStreamReader(inputStreamFile_, "UTF-8");

            } else if(!isInternalRead_ || !isSecurityProfileExists()) {
                // No installed profile: copy the asset of the APK and use it
                if(!isAssetRead_){
                    // Reached when no installed archive is usable but the constructor did see
                    // SecurityProfile.zip through openFileInput, so isAssetRead_ is false and the
                    // asset may not stand in; reported as e001001002.
                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001002));
                }

                // unzip works from a file path, so the asset stream is first copied byte for byte
                // into SecurityProfile.zip.tmp in private storage and the archive is extracted
                // from that copy.
                inputStream_ = context.getResources().getAssets().open("SecurityProfile.zip");
                fileOutputStreamAsset_ = context.openFileOutput("SecurityProfile.zip.tmp", Context.MODE_PRIVATE);
                // Copies in 4096-byte chunks. read returns -1 at end of stream, and only the
                // readLen bytes actually read are written, so a short final chunk of, say, 100
                // bytes writes 100 bytes, not 4096.
                byte [] readTemp = new byte [4096];
                int readLen = 0;
                while( -1 != (readLen = inputStream_.read(readTemp))) {
                    fileOutputStreamAsset_.write( readTemp , 0 , readLen);
                }
                // Both streams are closed before unzip, so the temporary file is complete and
                // released when the zip library opens it.
                fileOutputStreamAsset_.close();
                inputStream_.close();
                unzip(context.getFilesDir() + File.separator + "SecurityProfile.zip.tmp", context.getFilesDir() + File.separator);

                fileAsset_ = new File(context.getFilesDir() + File.separator + "SecurityProfile.xml");
                inputStreamFile_ = new FileInputStream(fileAsset_);
                inputStreamReader = new InputStreamReader(inputStreamFile_, "UTF-8");
            } else { //Internal ROM
                // The installed archive path is built from the parent of the files directory plus
                // "files", the same form isSecurityProfileExists checked.
                unzip(context.getFilesDir().getParent() + File.separatorChar + "files"
                        + File.separatorChar + "SecurityProfile.zip", context.getFilesDir() + File.separator);

                file_ = new File(context.getFilesDir() + File.separator + "SecurityProfile.xml");

                inputStreamFile_ = new FileInputStream(file_);

                inputStreamReader = new InputStreamReader(inputStreamFile_, "UTF-8");
            }

            // From here the parser pulls from the reader lazily, so the file streams must stay
            // open until the finally block of the second phase closes them.
            xpp.setInput(inputStreamReader);
            SdeCmnLogTrace.d(new Throwable().getStackTrace());
        } catch (XmlPullParserException xmlExc) {
            // Rethrown unchanged, because messages built by getProfileOpenErrorString, including
            // the unencrypted-archive case from unzip, already carry their specific error code.
            SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
            throw xmlExc;
        } catch (ZipException zipExc) {
            // Extraction failures reported by the zip library become e001001003.
            SdeCmnLogTrace.e(new Throwable().getStackTrace(), "ZipException");
            throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001003));
        } catch (FileNotFoundException fileNotFoundExc) {
            // A missing archive or a missing extracted XML file becomes e001001002.
            SdeCmnLogTrace.e(new Throwable().getStackTrace(), "FileNotFoundException");
            throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001002));
        } catch (Exception ex) {
            // Any other failure in the open phase, such as an IOException while copying the asset,
            // becomes the generic e001001001.
            SdeCmnLogTrace.e(new Throwable().getStackTrace(), ex.getMessage());
            throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
        }
        // FileInfo entries of the directive currently being read. A closing file tag adds to it,
        // and a closing directive tag consumes and clears it.
        ArrayList<FileInfo> fileInfo = new ArrayList<FileInfo>();

        try {
            SdeCmnLogTrace.d(new Throwable().getStackTrace());

            // Name of the most recent START_TAG or END_TAG. TEXT events are attributed to it, so
            // text that follows a closing tag is seen under that closed tag's name.
            String tagName = "";
            int eventType = xpp.getEventType();

            // Current os scope. With "android" the text and end-tag handlers act; any other value
            // makes them skip the element.
            os = "android";

            // Each iteration handles the current event and then advances with next(), so the first
            // event handled is START_DOCUMENT and the loop stops on END_DOCUMENT.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Opening a tag marks that text now belongs inside an element, which the
                        // bookmark handlers check.
                        isInTag = true;
                        tagName = xpp.getName();
                        // Recorded even when the element sits in a non-android os scope, so the
                        // required-tag pass still counts it as present.
                        requireMap.put(tagName, "");
                        // Determine os attribute
                        if (Arrays.asList(attributeOSList).contains(tagName)) {
                            // Tags in attributeOSList open a new scope from their os attribute,
                            // children in attributeOSChildList inherit the current scope, and
                            // every other tag resets it to android. Example: <block_process_list
                            // os="ios"> then <block_process>foo</block_process> leaves os at
                            // "ios", so foo is not added to the block list, while the next
                            // unrelated tag returns to android. A listed tag with no attributes
                            // gets android.
                            if (xpp.getAttributeCount() != 0) {
                                os = xpp.getAttributeValue(null, "os");
                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "os = " + os);
                            } else {
                                os = "android";
                            }
                        } else if (Arrays.asList(attributeOSChildList).contains(tagName)) {

                            // Do NOT determine change in os attribute
                        } else {
                            os = "android";
                        }
                        break;
                    case XmlPullParser.TEXT:
                        String tag = tagName;
                        SdeCmnLogTrace.d(new Throwable().getStackTrace(), "tag = '" + tag);
                        // TEXT events include the whitespace between elements. Such text trims to
                        // length 0 and skips the settings block, but the version, max_tab_num and
                        // bookmark checks further down run on every TEXT event and rely on their
                        // own guards.
                        String value = xpp.getText();
                        SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = '" + value);
                        int valueLength = value.trim().length();

                        // Process based on tag only if the value is not empty and the os attribute is android
                        if (valueLength != 0 && os.equals("android")) {

                            if(tag.contains("")){
                                SdeCmnLogTrace.d(new Throwable().getStackTrace());
                            }

                            // Navigation Menu
                            if (tag.equals(KEY_DISPF_NAVIGATION_MENU)) {

                                // Each dispf_* flag accepts exactly 0 or 1: "1" parses to 1 and is
                                // stored, "2" parses to 2 and is rejected, and a full-width digit
                                // parses to -1 and is rejected. The display-button branches below
                                // repeat this pattern.
                                int refValue =parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1 ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setDispf_navigation_menu(refValue);
                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // Address bar rules
                            } else if (tag.equals(KEY_ADDRBAR_RULE)) {

                                // Case-sensitive match against the three allowed rules, so "url"
                                // in lower case aborts parsing.
                                if(value.equals("URL") || value.equals("TITLE") || value.equals("NONE")){
                                    setAddrbar_rule(value);
                                    SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                } else {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                // Address bar
                            } else if (tag.equals(KEY_DISPF_ADDRBAR)) {

                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0 && refValue != 1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setDispf_addrbar(refValue);
                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // Back button
                            } else if (tag.equals(KEY_DISPF_PREV_BTN)) {

                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setDispf_prev_btn(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                            } else if (tag.equals(KEY_DISPF_NEXT_BTN)) {

                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setDispf_next_btn(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // Reload button
                            } else if (tag.equals(KEY_DISPF_RELOAD_BTN)) {

                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setDispf_reload_btn(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // Home button
                            } else if (tag.equals(KEY_DISPF_HOME_BTN)) {

                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setDispfHomeBtn(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                            } else if (tag.equals(KEY_DISPF_ADD_BOOKMARK_BTN)) {

                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setDispfAddBookmarkBtn(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // Bookmark button
                            } else if (tag.equals(KEY_DISPF_BOOKMARK_BTN)) {

                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setDispfBookmarkBtn(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // Close App button
                            } else if (tag.equals(KEY_DISPF_APP_CLOSE_BTN)) {

                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setDispfAppCloseBtn(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // Tab list button
                            } else if (tag.equals(KEY_DISPF_TAB_LIST_BTN)) {

                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setDispfTabListBtn(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // New tab opening button
                            } else if (tag.equals(KEY_DISPF_NEW_TAB_BTN)) {

                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setDispfNewTabBtn(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // Close tab button
                            } else if (tag.equals(KEY_DISPF_CLOSE_TAB_BTN)) {

                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setDispfCloseTabBtn(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // Offline Contents button
                            } else if (tag.equals(KEY_DISPF_OFFLINE_CONTENTS_BTN)) {

                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setDispfOfflineContentsBtn(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // Download History button
                            } else if (tag.equals(KEY_DISPF_DOWNLOAD_HISTORY_BTN)) {

                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setDispfDownloadHistoryBtn(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // Sketch button
                            } else if (tag.equals(KEY_DISPF_SKETCH_BTN)) {

                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setDispfSketchBtn(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // App information button
                            } else if (tag.equals(KEY_DISPF_APP_INFO_BTN)) {

                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setDispfAppInfoBtn(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // Initial URL
                            } else if (tag.equals(KEY_INIT_URL)) {

                                SdeCmnLogTrace.d(new Throwable().getStackTrace());

                                // The text is non-empty after trimming whenever this block runs,
                                // so the length test decides: 1 to 2083 trimmed characters are
                                // accepted and 2084 or more reject the profile. The untrimmed text
                                // is what gets stored.
                                int urlLength = value.trim().length();
                                if (urlLength != 0) {
                                    if (1 <= value.trim().length() && value.trim().length() <= 2083) {

                                        setInit_url(value.replace("$LOCAL_PATH", "/android_asset"));
                                        SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                    } else {
                                        SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                        throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                    }
                                } else {
                                    setInit_url("about:blank");
                                    SdeCmnLogTrace.d(new Throwable().getStackTrace());
                                }
                                SdeCmnLogTrace.d(new Throwable().getStackTrace());

                                // URL opened in a new tab
                            } else if (tag.equals(KEY_TAB_INIT_URL)) {

                                SdeCmnLogTrace.d(new Throwable().getStackTrace());

                                int urlLength = value.trim().length();
                                if (urlLength != 0) {
                                    if (1 <= value.trim().length() && value.trim().length() <= 2083) {
                                        // Same length rule and $LOCAL_PATH substitution as
                                        // init_url, stored as the URL for newly opened tabs.
                                        setTab_init_url(value.replace("$LOCAL_PATH", "/android_asset"));
                                        SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                    } else {
                                        SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                        throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                    }
                                } else {
                                    setTab_init_url("about:blank");
                                    SdeCmnLogTrace.d(new Throwable().getStackTrace());
                                }
                                SdeCmnLogTrace.d(new Throwable().getStackTrace());

                                // URL opened when tapping Home button
                            } else if (tag.equals(KEY_HOME_URL)) {

                                SdeCmnLogTrace.d(new Throwable().getStackTrace());

                                int urlLength = value.trim().length();
                                if (urlLength != 0) {
                                    if (1 <= value.trim().length() && value.trim().length() <= 2083) {
                                        setHome_url(value.replace("$LOCAL_PATH", "/android_asset"));
                                        SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                    } else {
                                        SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                        throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                    }
                                } else {
                                    setHome_url("about:blank");
                                    SdeCmnLogTrace.d(new Throwable().getStackTrace());
                                }
                                SdeCmnLogTrace.d(new Throwable().getStackTrace());

                                // Hook URL
                            } else if (tag.equals(KEY_HOOK_URL)) {

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // A hook spans several elements, so each part waits in a local
                                // until the closing hook_url_set tag. A second hook_url inside the
                                // same set overwrites the first.
                                url = value;

                                // Redirect URL
                            } else if (tag.equals(KEY_CHANGED_URL)) {

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // urlId holds the changed_url text; it becomes the redirect URL
                                // inside HookData and is returned by getChangedUrl.
                                urlId = value;

                                // operation_id
                            } else if (tag.equals(KEY_OPERATION_ID)) {

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // operation_id is optional: a hook is stored even when olditemSet
                                // stays empty.
                                olditemSet = value;

                                // Proxy
                            } else if (tag.equals(KEY_PROXY_SETTING)) {

                                // proxy_setting accepts 0, 1 or 2. Values 1 and 2 later require a
                                // host and a positive port in isSecurityProfileValueExists.
                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1 && refValue != 2 ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setProxy_setting(refValue);
                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // Proxy host
                            } else if (tag.equals(KEY_PROXY_HOST) && (getProxy_setting() != 0)) {
                                // Host and port are read unless a proxy_setting of 0 has already
                                // been parsed. Because the field starts at -1, a proxy_host placed
                                // before proxy_setting in the file is still stored, while after a
                                // proxy_setting of 0 a later host is ignored. Only the
                                // 2083-character ceiling is checked here.
                                SdeCmnLogTrace.d(new Throwable().getStackTrace());

                                int urlLength = value.trim().length();
                                if (urlLength > 2083) {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }
                                setProxy_host(value);
                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                SdeCmnLogTrace.d(new Throwable().getStackTrace());

                                // Proxy port
                            } else if (tag.equals(KEY_PROXY_PORT) && (getProxy_setting() != 0)) {

                                SdeCmnLogTrace.d(new Throwable().getStackTrace());

                                // Values above 65535 are rejected here. A multi-byte value yields
                                // -1 and "0" yields 0; both pass this test but fail the
                                // positive-port rule in isSecurityProfileValueExists when the
                                // proxy is enabled. Example: "8080" is stored as 8080, "70000"
                                // aborts parsing.
                                int refValue = parseHalfWidthInt(value);

                                if( refValue > 65535  ){
                                    SdeCmnLogTrace.d(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                // Parses the text a second time instead of reusing refValue; the
                                // result is the same number.
                                setProxy_port(parseHalfWidthInt(value));
                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                SdeCmnLogTrace.d(new Throwable().getStackTrace());

                                // Set whitelist function ON / OFF
                            } else if (tag.equals(KEY_WHITELIST_SETTING)) {

                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setWhitelistSetting(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // Start - error page at intercept not allowed for URL
                            } else if (tag.equals(KEY_WHITELIST_ERROR_URL)) {

                                // whitelist_error_url needs 1 to 2083 trimmed characters and gets
                                // the $LOCAL_PATH substitution. It is not a required tag, so the
                                // field keeps its empty-string default when the tag is absent.
                                if (1 <= value.trim().length() && value.trim().length() <= 2083) {
                                    setWhitelistErrorUrl(value.replace("$LOCAL_PATH", "/android_asset"));
                                    SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                } else {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }
                                // End - error page at intercept not allowed for URL
                                // Start - URL allowing intercept
                            } else if (tag.equals(KEY_WHITELIST_URL)) {

                                if (1 <= value.trim().length() && value.trim().length() <= 2083) {
                                    // The substituted URL is added before the duplicate and size
                                    // tests; if either fails, parsing aborts with e001001001, so
                                    // an over-filled list remains only on a failed profile.
                                    getWhitelistList().add(value.replace("$LOCAL_PATH", "/android_asset"));
                                    SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                } else {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }
                                // Duplicates are detected on the raw text, before $LOCAL_PATH
                                // substitution and without trimming, so "a.example" and "
                                // a.example" count as different entries.
                                if (requireMap.containsKey("whitelist_" + value)) {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                } else {
                                    requireMap.put("whitelist_" + value, value);
                                }
                                // limit up to 1000
                                if (getWhitelistList().size() > 1000) {
                                    // The size test runs after adding, so 1000 entries are
                                    // accepted and the 1001st aborts parsing.
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }
                                // End - URL allowing intercept
                                // Start - ON / OFF function to allow setting JS
                            } else if (tag.equals(KEY_JS_ALLOW_LIST_SETTING)) {

                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setJsAllowListSetting(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                // End - ON / OFF function to allow setting JS
                                // Start - setting of JavaScript allowed URL
                            } else if (tag.equals(KEY_JS_ALLOW_URL)) {

                                if (1 <= value.trim().length() && value.trim().length() <= 2083) {
                                    // JavaScript allow URLs follow the whitelist rules with a
                                    // limit of 100: the 101st entry aborts parsing, as does a
                                    // repeated raw value.
                                    getJsAllowUrlList().add(value.replace("$LOCAL_PATH", "/android_asset"));
                                    SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                } else {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }
                                if (requireMap.containsKey("jsallowlist_" + value)) {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                } else {
                                    requireMap.put("jsallowlist_" + value, value);
                                }
                                //limit up to 100
                                if (getJsAllowUrlList().size() > 100) {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }
                                // End - JavaScript allowed URL setting
                                // Start - ON / OFF function to set firewall
                            } else if (tag.equals(KEY_BLOCK_PROCESS_SETTING)) {

                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setBlockProcessSetting(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                // End - ON / OFF function to set firewall
                                // Start - setting of firewall
                            } else if (tag.equals(KEY_BLOCK_PROCESS)) {

                                // Block-process entries only face the 2083-character ceiling and
                                // are stored without $LOCAL_PATH substitution. A repeated entry or
                                // a 101st entry aborts parsing. They are reached only when the
                                // enclosing block_process_list scope is android.
                                if (value.trim().length() > 2083) {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }
                                getBlockProcessList().add(value);
                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                if (requireMap.containsKey("blockprocess_" + value)) {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                } else {
                                    requireMap.put("blockprocess_" + value, value);
                                }

                                //limit up to 100
                                if (getBlockProcessList().size() > 100) {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }
                                // End - configuring firewall

                            } else if (tag.equals(KEY_ESSENTIAL_PROCESS_NAME)) {

                                // When isHomeApp is false the process name is validated, at most
                                // 256 trimmed characters, and stored. When it is true the name is
                                // replaced by an empty string without validation. The tag's own os
                                // attribute decides whether this branch runs.
                                if (!isHomeApp) {

                                    if (value.trim().length() > 256) {
                                        SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                        throw new XmlPullParserException(
                                                getProfileOpenErrorString(R.string.e001001001));
                                    }
                                    setEssential_process_name(value);
                                    SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                } else {
                                    setEssential_process_name("");
                                }
                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                            } else if (tag.equals(KEY_LOG_OUT_F)) {

                                // Log flag and log file name are stored as raw text with no
                                // validation.
                                setLog_out_f(value);
                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                            } else if (tag.equals(KEY_LOG_FILE_NAME)) {

                                setLog_file_name(value);
                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                            }  else if (tag.equals(KEY_EXTENSION_WHITE_LIST_SETTING)) {

                                // Extension white list switch, 0 or 1.
                                // isSecurityProfileValueExists does not demand a list when it is
                                // 1, though extension_white_list is a required tag.
                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setExtension_white_list_setting(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                            } else if (tag.equals(KEY_EXTENSION_WHITE_LIST)) {

                                // Kept as one comma-separated string; getExtensionWhiteList splits
                                // it on demand.
                                if (value.trim().length() > 2083) {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }
                                setExtensionWhiteList(value);
                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // Start - exclusion list
                            } else if (tag.equals(KEY_DISABLE_PROXY_DOMAIN_NAME)) {
                                // The proxy exclusion list is also kept as one string, checked
                                // only against the 2083-character ceiling.
                                if (value.trim().length() > 2083) {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }
                                setExclusionList(value);
                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                // End - exclusion list
                                // Start - setting screen capture
                            } else if (tag.equals(KEY_SCREEN_CAPTURE)) {

                                // Screen capture and its observer are 0/1 switches. With the
                                // observer at 1, screen_capture_save_dir must also be stored or
                                // the final check fails.
                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setScreen_capture(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                // End - setting screen capture
                                // Start - setting screen capture observer
                            } else if (tag.equals(KEY_SCREEN_CAPTURE_OBSERVER)) {

                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setScreen_capture_observer(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                // End - screen capture monitor
                            } else if (tag.equals(KEY_SCREEN_CAPTURE_SAVE_DIR)) {
                                // setScreen_capture_save_dir also pushes the directory into
                                // SdeUiSharedData, so the shared copy changes as soon as this tag
                                // is read, before the profile as a whole is accepted.
                                if (value.trim().length() > 2083) {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }
                                setScreen_capture_save_dir(value);
                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // Start - USB debugging mode
                            } else if (tag.equals(KEY_USB_DEBUG_MODE)) {
                                // Stored through SdeUiSharedData, not in a field. When isHomeApp
                                // is true the value is forced to 0 without validation, so even "5"
                                // passes here.
                                if (!isHomeApp) {

                                    int refValue = parseHalfWidthInt(value);

                                    if( refValue != 0  && refValue !=1  ){
                                        SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                        throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                    }

                                    setUsb_debug_mode(refValue);
                                } else {
                                    setUsb_debug_mode(0);
                                }
                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                // End - USB debugging mode
                            } else if (tag.equals(KEY_REMOVABLE_STORAGE_MONITOR)) {
                                // Same rule as usb_debug_mode, written to SdeUiSharedData under
                                // its own key.
                                if (!isHomeApp) {

                                    int refValue = parseHalfWidthInt(value);

                                    if( refValue != 0  && refValue !=1  ){
                                        SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                        throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                    }

                                    setRemovable_storage_monitor(refValue);
                                } else {
                                    setRemovable_storage_monitor(0);
                                }
                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                // End - removable storage monitor
                                // Start — SSL authentication warning
                            } else if (tag.equals(KEY_SSL_SECURITY_WARNING)) {
                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setSsl_security_warning(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                // End — SSL authentication warning
                                // Timeout Period (minutes)
                            } else if (tag.equals(KEY_TIMEOUT_PERIOD)) {
                                // Minutes from 0 to 300 inclusive. The range is enforced before
                                // the home-app test, so "301" aborts parsing even when the stored
                                // value would be forced to 0; "30" stores 30 unless isHomeApp is
                                // true.
                                int refValue = parseHalfWidthInt(value);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "time = " + refValue);
                                if( refValue < 0 || refValue > 300  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                if (!isHomeApp) {
                                    setScreenoff_timeout(refValue);
                                }else{
                                    setScreenoff_timeout(0);
                                }
                                SdeCmnLogTrace.d(new Throwable().getStackTrace());
                                // mailto link
                            } else if (tag.equals(KEY_MAILTO_LINK)) {
                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setMailto_link(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                            } else if (tag.equals(KEY_TEL_LINK)) {

                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setTelLink(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // Permit Copy and Paste
                            } else if (tag.equals(KEY_COPY_PASTE)) {
                                // copy_paste, clear_cache, edge_swipe and default_browser_setting
                                // are validated like the other switches when present, but unlike
                                // them they may be missing; the required-tag pass then fills in
                                // defaults.
                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setCopyPaste(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // Allow cache clearance
                            } else if (tag.equals(KEY_CLEAR_CACHE)) {
                                int refValue = parseHalfWidthInt(value);

                                if( refValue !=0 && refValue !=1 ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setClearCache(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                                // Whether to use edge swipe
                            } else if (tag.equals(KEY_EDGE_SWIPE)) {
                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setEdgeSwipe(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                            } else if (tag.equals(KEY_DEFAULT_BROWSER_SETTING)) {
                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setDefaultBrowserSetting(refValue);

                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                            } else if (tag.equals(KEY_DEFAULT_BROWSER_URL)) {

                                // Default-browser URLs are stored without $LOCAL_PATH
                                // substitution. A repeated raw value or more than 100 entries
                                // aborts parsing, and with default_browser_setting 1 at least one
                                // must exist.
                                if (1 <= value.trim().length() && value.trim().length() <= 2083) {
                                    getDefaultBrowserUrlList().add(value);

                                    SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                } else {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }
                                if(requireMap.containsKey("defaultBrowserUrlList_" + value)) {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                } else {
                                    requireMap.put("defaultBrowserUrlList_" + value, value);
                                }
                                //limit up to 100
                                if (getDefaultBrowserUrlList().size() > 100) {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                            } else if (tag.equals(KEY_ERR_TRANSITION)) {

                                // err_transition is a 0/1 switch; with 1, err_transition_url must
                                // also be stored.
                                int refValue = parseHalfWidthInt(value);

                                if( refValue != 0  && refValue !=1  ){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                setErr_transition(refValue);
                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                            } else if (tag.equals(KEY_ERR_TRANSITION_URL)) {

                                // Stored as given, without $LOCAL_PATH substitution, after the 1
                                // to 2083 trimmed-length test.
                                if (1 <= value.trim().length() && value.trim().length() <= 2083) {
                                    setErr_transition_url(value);
                                    SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                } else {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                            } else if (tag.equals(KEY_EXTENSION)) {
                                // Directive parts are copied without validation; extension and
                                // mime type are only tested for emptiness when the file element
                                // closes.
                                extention = value;
                            } else if (tag.equals(KEY_MIMETYPE)) {
                                mimeType = value;
                            } else if (tag.equals(KEY_OPEN_PKG)) {
                                openPkg = value;
                            } else if (tag.equals(KEY_OPEN_CLASS)) {
                                openClass = value;
                            } else if (tag.equals(KEY_USERAGENT)) {
                                // User agent text of at most 2083 trimmed characters.
                                if (value.trim().length() > 2083) {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }
                                setUseragent(value);
                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);

                            }
                        }

                        // Version
                        if (tag.equals(KEY_VERSION) && (getSecurityProfileVersion() == null)) {

                            // Runs outside the os and empty-text guard, so it also sees whitespace
                            // text. The null guard keeps the first version: once set, later text
                            // under tagName "version", including the indentation after </version>,
                            // is ignored. An empty <version></version> followed by indentation
                            // leaves the field null, so that whitespace trims to length 0 and
                            // aborts parsing.
                            SdeCmnLogTrace.d(new Throwable().getStackTrace());
                            if (1 <= value.trim().length() && value.trim().length() <= 2083) {
                                setSecurityProfileVersion(value);
                                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                            } else {
                                SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                            }
                        }

                        // Start - maximum number of tabs
                        if (tag.equals(KEY_MAX_TAB_NUM) && (getMax_tab_num() == -1)) {
                            // Like version, only the first value counts, since the field starts at
                            // -1. The range is 1 to 16: "16" is stored, "0" or "17" abort parsing,
                            // and whitespace after </max_tab_num> is ignored because the field is
                            // already set.
                            int num = parseHalfWidthInt(value);
                            SdeCmnLogTrace.d(new Throwable().getStackTrace(), "num = " + num);
                            if (num < 1 || num > 16) {
                                SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                            }
                            setMax_tab_num(num);
                            SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                        }

                        // Start-Set default bookmark
                        if (tag.equals(KEY_MYFAVORITE_URL)) {

                            // Bookmark text is handled whatever the current os scope is.
                            SdeCmnLogTrace.d(new Throwable().getStackTrace());
                            // isInTag is false after </myfavorite_url>, so the indentation that
                            // follows, still attributed to myfavorite_url, does not trip the
                            // length test.
                            if (isInTag) {
                                if (1 <= value.trim().length() && value.trim().length() <= 2083) {
                                    favoriteUrl = value.replace("$LOCAL_PATH", "/android_asset");
                                    SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                } else {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }
                                // Marks the URL as seen for the current myfavorite_info; the
                                // closing handler checks it.
                                urlSetCnt = 1;
                            }
                            SdeCmnLogTrace.d(new Throwable().getStackTrace());

                        }
                        if (tag.equals(KEY_MYFAVORITE_TITLE)) {

                            SdeCmnLogTrace.d(new Throwable().getStackTrace());
                            if (isInTag) {
                                if (1 <= value.trim().length() && value.trim().length() <= 2083) {
                                    SdeCmnLogTrace.d(new Throwable().getStackTrace(), "value = " + value);
                                    title = value;
                                } else {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }
                                titleSetCnt = 1;
                            }
                            SdeCmnLogTrace.d(new Throwable().getStackTrace());

                        }
                        break;

                    case XmlPullParser.END_TAG:

                        // Cleared so following text is known to lie outside any element.
                        isInTag = false;
                        // tagName now names the closed element, which is how trailing whitespace
                        // gets attributed to it in the TEXT handler.
                        tag = xpp.getName();
                        tagName = tag;
                        SdeCmnLogTrace.d(new Throwable().getStackTrace(), "tag = " + tag);

                        String name = xpp.getName();

                        // Do not process if the os attribute is not Android

                        if (os.equals("android")) {
                            // Recording the default bookmark to the table
                            if (tag.equals(KEY_MYFAVORITE_INFO)) {
                                // Commits one bookmark when myfavorite_info closes: reject a title
                                // or URL already used by an earlier bookmark, require both parts,
                                // store title to URL, and cap the set at 100.
                                SdeCmnLogTrace.d(new Throwable().getStackTrace());
                                // Titles are checked for repeats before the completeness rule, so
                                // a second bookmark with no title collides on the key "title_" and
                                // fails here; either way the profile is rejected.
                                if(requireMap.containsKey("title_" + title)){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                } else {
                                    requireMap.put("title_" + title, title);
                                }

                                if(requireMap.containsKey("url_" + favoriteUrl)){
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                } else {
                                    requireMap.put("url_" + favoriteUrl, favoriteUrl);
                                }

                                // Add the default bookmark only when both URL and title are set
                                if (urlSetCnt == 1 && titleSetCnt == 1 && title.length() != 0) {
                                    // myfavorite_set is keyed by title, and the repeat test above
                                    // keeps titles unique, so this put adds a new entry rather
                                    // than replacing one.
                                    if(favoriteUrl.length()!=0 || title.length()!=0){
                                        myfavorite_set.put(title, favoriteUrl);
                                        SdeCmnLogTrace.d(new Throwable().getStackTrace(), "title = " + title + " favoriteUrl = " + favoriteUrl);
                                    }
                                } else {
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                //limit up to 100
                                if(myfavorite_set.size() > 100){
                                    // Checked after insertion: 100 bookmarks are accepted and the
                                    // 101st aborts.
                                    SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                                    throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                                }

                                SdeCmnLogTrace.d(new Throwable().getStackTrace());
                                // Reset so the next myfavorite_info starts from empty values and
                                // zero counters.
                                title = "";
                                favoriteUrl = "";
                                titleSetCnt = 0;
                                urlSetCnt = 0;
                                // Leaves the switch directly, skipping the trace at the end of the
                                // END_TAG case.
                                break;

                                // Store to URL Hook table
                            } else if (tag.equals(KEY_HOOK_URL_SET)) {

                                // A hook is stored only when both hook_url and changed_url were
                                // non-empty; an incomplete set is dropped without an error. A
                                // hook_url repeated in a later set replaces the earlier map entry.
                                SdeCmnLogTrace.d(new Throwable().getStackTrace());
                                if (url.length() != 0 && urlId.length() != 0) {
                                    SdeCmnLogTrace.d(new Throwable().getStackTrace());
                                    HookData hookObj = new HookData(urlId, olditemSet);
                                    hook_url.put(url, hookObj);
                                    SdeCmnLogTrace.d(new Throwable().getStackTrace(), "hookUrl = " + url);
                                }
                                SdeCmnLogTrace.d(new Throwable().getStackTrace());
                                // Cleared so parts of one hook_url_set do not carry into the next.
                                olditemSet = "";
                                url = "";
                                urlId = "";

                            } else if (name.equals(KEY_FILE)) {
                                // A file element yields a FileInfo only when both extension and
                                // mime type were given; otherwise it is dropped.
                                if (extention.length() != 0 && mimeType.length() != 0) {
                                    FileInfo fileInfo_ = new FileInfo(extention, mimeType);
                                    fileInfo.add(fileInfo_);
                                }
                                extention = "";
                                mimeType = "";
                            } else if (name.equals(KEY_DIRECTIVE)) {

                                // Each FileInfo collected since the last directive becomes its own
                                // SdeAcDirective sharing the directive's package and class names.
                                // Example: files pdf and txt with one open_pkg produce two
                                // directives keyed "pdf" and "txt".
                                for (int i = 0; i < fileInfo.size(); i++) {
                                    SdeAcDirective directive = new SdeAcDirective();
                                    // Register the directive for each file extension
                                    directive.setFileExtention(fileInfo.get(i).getExtention());
                                    directive.setMimeType(fileInfo.get(i).getMimeType());
                                    directive.setOpenPkg(openPkg);
                                    directive.setOpenClass(openClass);
                                    // Keyed by extension in a LinkedHashMap, so a repeated
                                    // extension replaces the earlier directive while keeping its
                                    // original position.
                                    putAcDirectiveList(fileInfo.get(i).getExtention(), directive);
                                }
                                fileInfo.clear();
                                openPkg = "";
                                openClass = "";
                                break;
                            }

                        }
                        SdeCmnLogTrace.d(new Throwable().getStackTrace());

                        break;

                    // The remaining event types carry nothing the profile uses.
                    case XmlPullParser.CDSECT:
                        break;
                    case XmlPullParser.COMMENT:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.ENTITY_REF:
                        break;
                    case XmlPullParser.IGNORABLE_WHITESPACE:
                        break;
                    case XmlPullParser.PROCESSING_INSTRUCTION:
                        break;
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    default:
                        break;
                }
                // next() reports entity references and text together as TEXT events, so the
                // ENTITY_REF and similar cases above stay empty.
                eventType = xpp.next();
            }

            // Each required tag must have appeared as a START_TAG somewhere in the document.
            // Presence is tested with get() == null because present tags map to an empty string.
            for (String key : requiredCheckList) {

                SdeCmnLogTrace.d(new Throwable().getStackTrace());
                if(requireMap.get(key) == null) {
                    if(key.equals(KEY_COPY_PASTE)){
                        // Four tags are optional with defaults: copy_paste 0, clear_cache 1,
                        // edge_swipe 0 and default_browser_setting 0. Any other missing required
                        // tag aborts with e001001001.
                        setCopyPaste(0);
                    } else if(key.equals(KEY_CLEAR_CACHE)){
                        setClearCache(1);
                    } else if(key.equals(KEY_EDGE_SWIPE)){
                        setEdgeSwipe(0);
                    } else if(key.equals(KEY_DEFAULT_BROWSER_SETTING)){
                        setDefaultBrowserSetting(0);
                    } else {
                        SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException required err :" + key);
                        throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
                    }
                }
                SdeCmnLogTrace.d(new Throwable().getStackTrace());
            }
            // A present tag does not guarantee a stored value, since text in a non-android scope
            // or whitespace-only text sets nothing, so the field-level check runs after the
            // tag-level one.
            if(isSecurityProfileValueExists() == false){
                SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException required err");
                throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
            }
            SdeCmnLogTrace.d(new Throwable().getStackTrace());
            // End - parsing of xml file

        } catch (XmlPullParserException ePE) {
            // Messages built by getProfileOpenErrorString start with the profile-open prefix and
            // are passed on as they are. Other XmlPullParserExceptions, such as the parser's own
            // malformed-XML errors, are replaced by e001001001, so callers see one message format.
            SdeCmnLogTrace.e(new Throwable().getStackTrace(), ePE.getMessage());
            if(ePE.getMessage().startsWith(context.getString(R.string.error_msg_fail_security_profile_open))) {
                SdeCmnLogTrace.e(new Throwable().getStackTrace(), "XmlPullParserException");
                throw ePE;
            } else {
                throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
            }
        } catch (Exception e) {
            // Runtime failures during parsing, for example NumberFormatException from
            // parseHalfWidthInt, end up here as e001001001.
            SdeCmnLogTrace.e(new Throwable().getStackTrace(), e.getMessage());
            throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001001));
        } finally {
            SdeCmnLogTrace.d(new Throwable().getStackTrace());
            // inputStream_ is non-null only on the asset path, where it was already closed after
            // copying.
            if(inputStream_ != null) {
                inputStream_.close();
                SdeCmnLogTrace.d(new Throwable().getStackTrace());
            }

            // The reader wraps inputStreamFile_; both are closed here once parsing ends, whether
            // it succeeded or failed.
            inputStreamReader.close();
            SdeCmnLogTrace.d(new Throwable().getStackTrace());
            inputStreamFile_.close();
            SdeCmnLogTrace.d(new Throwable().getStackTrace());

            SdeCmnLogTrace.d(new Throwable().getStackTrace());
        }
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());

    }

    /**
     * Determine whether the installed SecurityProfile.zip exists
     */
    private boolean isSecurityProfileExists(){
        // Builds the installed archive path from the parent of the files directory and tests for
        // existence only; the archive is not opened here.
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
        String filePath = context.getFilesDir().getParent()+File.separatorChar+"files"+File.separatorChar+"SecurityProfile.zip";
        File file = new File(filePath);
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
        return file.exists();
    }

    /**
     * Determine whether all required values are set
     */
    private boolean isSecurityProfileValueExists() {
        // Second-stage validation over stored values. Returns false when a mandatory field still
        // holds its initial -1 or null, or when an enabled feature lacks its companion data. Reads
        // go through the getters, so usb_debug_mode and removable_storage_monitor come from
        // SdeUiSharedData rather than from fields of this class.
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
        if (getInit_url() == null) {
            return false;
        }

        if (getHome_url() == null) {
            return false;
        }

        if (getTab_init_url() == null) {
            return false;
        }

        // -1 means no max_tab_num text passed its 1-to-16 check.
        if (getMax_tab_num() < 0) {
            return false;
        }

        if (getErr_transition() < 0) {
            return false;
        }

        if (getDispf_navigation_menu() < 0) {
            return false;
        }

        if (getDispf_prev_btn() < 0) {
            return false;
        }

        if (getDispf_next_btn() < 0) {
            return false;
        }

        if (getDispf_reload_btn() < 0) {
            return false;
        }

        if (getDispfHomeBtn() < 0) {
            return false;
        }

        if (getDispfAddBookmarkBtn() < 0) {
            return false;
        }

        if (getDispfBookmarkBtn() < 0) {
            return false;
        }

        if (getDispfTabListBtn() < 0) {
            return false;
        }

        if (getDispfNewTabBtn() < 0) {
            return false;
        }

        if (getDispfCloseTabBtn() < 0) {
            return false;
        }

        if (getDispfOfflineContentsBtn() < 0) {
            return false;
        }

        if (getDispfDownloadHistoryBtn() < 0) {
            return false;
        }

        if (getDispfSketchBtn() < 0) {
            return false;
        }

        if (getDispfAppInfoBtn() < 0) {
            return false;
        }

        if (getDispfAppCloseBtn() < 0) {
            return false;
        }

        if (getDispf_addrbar() < 0) {
            return false;
        }

        if (getSecurityProfileVersion() == null) {
            return false;
        }

        if (getProxy_setting() < 0) {
            return false;
        }

        if (getWhitelistSetting() < 0) {
            return false;
        }

        if (getBlockProcessSetting() < 0) {
            return false;
        }

        if (getJsAllowListSetting() < 0) {
            return false;
        }

        if (getExtension_white_list_setting() < 0) {
            return false;
        }

        if (getScreen_capture() < 0) {
            return false;
        }

        if (getUsb_debug_mode() < 0) {
            return false;
        }

        if (getRemovable_storage_monitor() < 0) {
            return false;
        }

        if (getSsl_security_warning() < 0) {
            return false;
        }

        if (getScreenoff_timeout() < 0) {
            return false;
        }

        if (getMailto_link() < 0) {
            return false;
        }

        if (getTelLink() < 0) {
            return false;
        }

        if (getCopyPaste() < 0) {
            return false;
        }

        if (getClearCache() < 0) {
            return false;
        }

        if (getDefaultBrowserSetting() < 0) {
            return false;
        }

        // Determine whether the URL is properly set when the error transition is set

        if (getErr_transition() == 1) {
            // err_transition 1 needs a URL; with 0 the URL may be absent.
            if (getErr_transition_url() == null) {
                return false;
            }
        }

        if (getDispf_addrbar() == 1) {
            // Reads the field directly because getAddrbar_rule substitutes "URL" for null and
            // would hide a missing rule.
            if (addrbar_rule == null) {
                return false;
            }
        }

        if (getProxy_setting() == 1 || getProxy_setting() == 2) {
            // Both proxy modes need a host and a port above 0; a port of -1 from an absent or
            // multi-byte value, or a port of 0, fails here.
            if (getProxy_host() == null || getProxy_port() <= 0) {
                return false;
            }
        }

        // Check whether the Enable setting and the presence of the URL
        if (getWhitelistSetting() == 1) {
            // Enabled lists must hold at least one entry; the element handlers already enforced
            // the upper limits.
            if (getWhitelistList().size() == 0) {
                return false;
            }
        }

        // Check whether the Enable setting and process name exist
        if (getBlockProcessSetting() == 1) {
            if (getBlockProcessList().size() == 0) {
                return false;
            }
        }

        // Check whether the Enable setting and URL exist

        if (getJsAllowListSetting() == 1) {

            if (getJsAllowUrlList().size() == 0) {
                return false;
            }

        }

        // Check whether the save directory exists when screen capture monitoring is enabled
        if (getScreen_capture_observer() == 1) {
            // An enabled observer requires a save directory. screen_capture_save_dir is not in the
            // required-tag list, so this is the only presence check on it.
            if (getScreen_capture_save_dir() == null) {
                return false;
            }
        }

        // Check whether the Enable setting and default browser URL exist

        if (getDefaultBrowserSetting() == 1) {
            if (getDefaultBrowserUrlList().size() == 0) {
                return false;
            }
        }


        // Reached only when every check above passed.
        return true;
    }

    /**
     * Get the version SecurityProfile
     *
     * @return This is version
     */
    public String getSecurityProfileVersion() {
        // Null until the first version text is parsed; xmlParse uses that null to accept only the
        // first occurrence.
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace(), "version = " + version);
        return version;
    }

    /**
     * Set the version of SecurityProfile
     *
     * @param version version
     */
    public void setSecurityProfileVersion(String version) {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "version = " + version);

        this.version = version;

        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    /**
     * Get dispfNavigationMenu
     *
     * @return dispf_navigation_menu
     */
    public int getDispf_navigation_menu() {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        SdeCmnLogTrace.dOut(new Throwable().getStackTrace(), "dispf_navigation_menu = " + dispf_navigation_menu);

        return dispf_navigation_menu;
    }

    /**
     * Set dispf_navigation_menu
     *
     * @param dispf_navigation_menu dispf_navigation_menu
     */
    public void setDispf_navigation_menu(int dispf_navigation_menu) {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "dispf_navigation_menu = " + this.dispf_navigation_menu);

        this.dispf_navigation_menu = dispf_navigation_menu;

        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    /**
     * Get addrbar_rule
     *
     * @return addrbar_rule
     */
    public String getAddrbar_rule() {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());

        // Returns "URL" in place of null, so callers get a rule even when none was parsed.
        if(addrbar_rule == null) {
            return "URL";
        } else {
            return addrbar_rule;
        }
    }

    /**
     * Set addrbar_rule
     * @param addrbar_rule addrbar_rule
     */
    public void setAddrbar_rule(String addrbar_rule) {

        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "dispf_navigation_menu = " + dispf_navigation_menu);

        this.addrbar_rule = addrbar_rule;

        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    /**
     * Retrieve Addrbar
     *
     * @return dispf_addrbar
     */
    public int getDispf_addrbar() {

        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
        return dispf_addrbar;
    }

    /**
     * Set dispf_addrbar
     *
     * @param dispf_addrbar Addrbar
     */
    public void setDispf_addrbar(int dispf_addrbar) {

        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "addrbar = " + dispf_addrbar);

        this.dispf_addrbar = dispf_addrbar;

        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    /**
     * Retrieve a back button
     *
     * @return dispf_prev_btn
     */
    public int getDispf_prev_btn() {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());

        return dispf_prev_btn;
    }

    /**
     * Set the back button
     *
     * @param dispf_prev_btn back button
     */
    public void setDispf_prev_btn(int dispf_prev_btn) {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "dispf_goback_btn = " + dispf_prev_btn);
        this.dispf_prev_btn = dispf_prev_btn;
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    /**
     * Get the next button
     *
     * @return dispf_next_btn
     */
    public int getDispf_next_btn() {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        SdeCmnLogTrace.dOut(new Throwable().getStackTrace(), "dispf_next_btn = " + dispf_next_btn);

        return dispf_next_btn;
    }

    /**
     * Set the next button
     *
     * @param dispf_next_btn next button
     */
    public void setDispf_next_btn(int dispf_next_btn) {
        this.dispf_next_btn = dispf_next_btn;
    }

    /**
     * Get the reload button
     *
     * @return The reload button
     */
    public int getDispf_reload_btn() {
        return dispf_reload_btn;
    }

    /**
     * Set the reload button
     *
     * @param dispf_reload_btn reload button
     */
    public void setDispf_reload_btn(int dispf_reload_btn) {
        this.dispf_reload_btn = dispf_reload_btn;
    }

    /**
     * Plain setters for the display-button flags; xmlParse calls them only with 0 or 1, and the
     * fields hold -1 until then.
     */
    public void setDispfHomeBtn(int dispf_home_btn){
        this.dispf_home_btn = dispf_home_btn;
    }

    public void setDispfAddBookmarkBtn(int dispfAddBookmarkBtn){
        this.dispf_add_bookmark_btn = dispfAddBookmarkBtn;
    }

    public void setDispfBookmarkBtn(int dispf_bookmark_btn){
        this.dispf_bookmark_btn = dispf_bookmark_btn;
    }

    public void setDispfAppCloseBtn(int dispf_app_close_btn){
        this.dispf_app_close_btn = dispf_app_close_btn;
    }

    public void setDispfTabListBtn(int dispf_tab_list_btn){
        this.dispf_tab_list_btn = dispf_tab_list_btn;
    }

    public void setDispfNewTabBtn(int dispf_new_tab_btn){
        this.dispf_new_tab_btn = dispf_new_tab_btn;
    }

    public void setDispfCloseTabBtn(int dispf_close_tab_btn){
        this.dispf_close_tab_btn = dispf_close_tab_btn;
    }

    public void setDispfOfflineContentsBtn(int dispf_offline_contents_btn){
        this.dispf_offline_contents_btn = dispf_offline_contents_btn;
    }

    public void setDispfDownloadHistoryBtn(int dispf_download_history_btn){
        this.dispf_download_history_btn = dispf_download_history_btn;
    }

    public void setDispfSketchBtn(int dispf_sketch_btn){
        this.dispf_sketch_btn = dispf_sketch_btn;
    }

    public void setDispfAppInfoBtn(int dispf_app_info_btn){
        this.dispf_app_info_btn = dispf_app_info_btn;
    }

    /**
     * Return -1 until a value has been set.
     */
    public int getDispfHomeBtn(){
        return dispf_home_btn;
    }

    public int getDispfAddBookmarkBtn(){
        return dispf_add_bookmark_btn;
    }

    public int getDispfBookmarkBtn(){
        return dispf_bookmark_btn;
    }

    public int getDispfAppCloseBtn(){
        return dispf_app_close_btn;
    }

    public int getDispfTabListBtn(){
        return dispf_tab_list_btn;
    }

    public int getDispfNewTabBtn(){
        return dispf_new_tab_btn;
    }

    public int getDispfCloseTabBtn(){
        return dispf_close_tab_btn;
    }

    public int getDispfOfflineContentsBtn(){
        return dispf_offline_contents_btn;
    }

    public int getDispfDownloadHistoryBtn(){
        return dispf_download_history_btn;
    }

    public int getDispfSketchBtn(){
        return dispf_sketch_btn;
    }

    public int getDispfAppInfoBtn(){
        return dispf_app_info_btn;
    }

    /**
     * Get the maximum tab
     *
     * @return Maximum tab
     */
    public int getMax_tab_num() {
        // -1 until a profile supplies max_tab_num; a successful xmlParse leaves it between 1 and
        // 16.
        return max_tab_num;
    }

    /**
     * Set the maximum tab
     *
     * @param  max_tab_num Maximum tab
     */
    public void setMax_tab_num(int max_tab_num) throws XmlPullParserException {
        SdeCmnLogTrace.d(TAG, "setMax_tab_num#IN#max_tab_num = " + max_tab_num);

        this.max_tab_num = max_tab_num;

        SdeCmnLogTrace.d(TAG, "setMax_tab_num#OUT#max_tab_num = " + max_tab_num);
    }

    /**
     * Retrieve the initial pages
     *
     * @return Initial page
     */
    public String getInit_url() {
        // Null until parsed; after a successful xmlParse it holds the profile URL with $LOCAL_PATH
        // already replaced.
        return init_url;
    }

    /**
     * Set the initial page
     *
     * @param init_url Initial page
     */
    public void setInit_url(String init_url) {
        this.init_url = init_url;
    }

    /**
     * Get a separate tab of the initial pages
     *
     * @return A separate tab of the initial page
     */
    public String getTab_init_url() {
        return tab_init_url;
    }

    /**
     * Set a separate tab of the initial pages
     *
     * @param tab_init_url  A separate tab of the initial page
     */
    public void setTab_init_url(String tab_init_url) {
        this.tab_init_url = tab_init_url;
    }

    /**
     * Retrieve the home page
     *
     * @return Home Page
     */
    public String getHome_url() {
        return home_url;
    }

    /**
     * Set Home page
     *
     * @param home_url Home page
     */
    public void setHome_url(String home_url) {
        this.home_url = home_url;
    }

    /**
     * Get a proxy
     *
     * @return Set value of the proxy
     */
    public int getProxy_setting() {
        // 0, 1 or 2 after a successful parse; -1 before.
        return proxy_setting;
    }

    /**
     * Set up a proxy
     *
     * @param proxy_setting  Proxy settings
     */
    public void setProxy_setting(int proxy_setting) {
        this.proxy_setting = proxy_setting;
    }

    /**
     * Retrieve the proxy host
     *
     * @return Set value of the proxy host
     */
    public String getProxy_host() {
        return proxy_host;
    }

    /**
     * Set up a proxy host
     *
     * @param proxy_host　　　Proxy host
     */
    public void setProxy_host(String proxy_host) {
        this.proxy_host = proxy_host;
    }

    /**
     * Get the proxy port
     *
     * @return Proxy port setting value
     */
    public int getProxy_port() {
        // -1 until a port is parsed; xmlParse reads ports only while proxy_setting is not 0.
        return proxy_port;
    }

    /**
     * Set the proxy port
     *
     * @param proxy_port Proxy port
     */
    public void setProxy_port(int proxy_port) {
        this.proxy_port = proxy_port;
    }

    /**
     * Get whether the log
     *
     * @return Log whether
     */
    public String getLog_out_f() {
        // Raw profile text, or an empty string when no value was parsed.
        return log_out_f;
    }

    /**
     * Set whether a log
     *
     * @param log_out_f Whether the log
     */
    public void setLog_out_f(String log_out_f) {
        this.log_out_f = log_out_f;
    }

    /**
     * Retrieve the log file name
     *
     * @return Log file name
     */
    public String getLog_file_name() {
        return log_file_name;
    }

    /**
     * Set the log file name
     *
     * @param log_file_name Log file name
     */
    public void setLog_file_name(String log_file_name) {
        this.log_file_name = log_file_name;
    }

    /**
     * Get bookmark titles
     *
     * @return bookmark titles
     */
    public ArrayList<String> getFavorite_List() {
        // Titles come out in the order the bookmarks appeared in the profile, since myfavorite_set
        // is a LinkedHashMap. The list is a new copy, so changing it does not affect the stored
        // bookmarks.
        Object[] obj_key = myfavorite_set.keySet().toArray();

        ArrayList<String> titleList = new ArrayList<String>();
        for (int i = 0; i < obj_key.length; i++) {
            titleList.add(obj_key[i].toString());
        }
        return titleList;
    }

    /**
     * Get the URL
     *
     * @return URL
     */
    public String getUrl(String title) {
        // Looks up the URL for a title from getFavorite_List; returns null for a title that is not
        // stored.
        return myfavorite_set.get(title);
    }

    /**
     * Get Hook URL
     *
     * @return Hook URL
     */
    public ArrayList<String> getHook_Url() {
        SdeCmnLogTrace.d(TAG, "getHook_Url#IN");

        // Hook URLs come from a HashMap, so their order is unspecified; the returned list is a
        // fresh copy.
        Object[] obj_key = hook_url.keySet().toArray();

        ArrayList<String> urlList = new ArrayList<String>();
        for (int i = 0; i < obj_key.length; i++) {
            urlList.add(obj_key[i].toString());
        }

        SdeCmnLogTrace.d(TAG, "getHook_Url#OUT");

        return urlList;
    }

    /**
     * URL corresponding to the Hook obtains redirect URL
     *
     * @return Redirect URL
     */
    public String getChangedUrl(String hookUrl) {
        // Precondition: hookUrl must be one of the keys from getHook_Url. For any other string,
        // get returns null and the call throws NullPointerException.
        return hook_url.get(hookUrl).getUrl();
    }

    public String getChangedUrlsId(String hookUrl) {
        // Returns the operation_id text stored with the hook, possibly empty; same precondition as
        // getChangedUrl.
        return hook_url.get(hookUrl).getId();
    }

    /**
     * Extended white list 設定
     *
     * @return Extended white list 設定値
     */
    public int getExtension_white_list_setting() {
        return extension_white_list_setting;
    }

    /**
     * Set the extension white list setting
     *
     * @param extension_white_list_setting extension white list setting
     */
    public void setExtension_white_list_setting(
            int extension_white_list_setting) {
        this.extension_white_list_setting = extension_white_list_setting;
    }

    /**
     * Get the extension white list split by comma
     *
     * @return extension white list
     */
    public List<String> getExtensionWhiteList() {
        // Splits on commas without trimming: "pdf,docx" gives [pdf, docx], and "pdf, docx" gives a
        // second entry with a leading space. String.split drops trailing empty parts, so "pdf,"
        // gives [pdf]. The Arrays.asList result is fixed-size, so callers cannot add or remove
        // entries. When nothing was parsed, a new empty ArrayList is returned.
        if(extensionWhiteList != null){
            return Arrays.asList(extensionWhiteList.split(","));
        } else {
            return new ArrayList<String>();

        }
    }

    public void setExtensionWhiteList(String extensionWhiteList) {
        this.extensionWhiteList = extensionWhiteList;
    }

    /**
     * Get exclusion list
     *
     * @return Exclusion Lists
     */
    public String getExclusionList() {
        return exclusionList;
    }

    /**
     * Set exclusion list
     *
     * @param exclusionList Exclusion Lists
     */
    public void setExclusionList(String exclusionList) {
        this.exclusionList = exclusionList;
    }

    /**
     * Get screen capture
     *
     * @return To take a screen capture
     */
    public int getScreen_capture() {
        return screen_capture;
    }

    /**
     * Set screen capture
     *
     * @param screen_capture To take a screen capture
     */
    public void setScreen_capture(int screen_capture) {
        this.screen_capture = screen_capture;
    }

    /**
     * Get screen capture monitor
     *
     * @return To monitor a screen capture
     */
    public int getScreen_capture_observer() {
        return screen_capture_observer;
    }

    /**
     * Set the screen capture monitor
     *
     * @param screen_capture_observer To monitor the screen capture
     */
    public void setScreen_capture_observer(int screen_capture_observer) {
        this.screen_capture_observer = screen_capture_observer;
    }

    /**
     * Set screen capture directory
     *
     * @param screen_capture_dir Directory for screen capture
     */
    public void setScreen_capture_save_dir(String screen_capture_dir) {
        // Writes to both this object and SdeUiSharedData in one call, so the shared copy changes
        // as soon as xmlParse reads the tag.
        this.screen_capture_dir = screen_capture_dir;
        SdeUiSharedData.setScreenDir(context, this.screen_capture_dir);
    }

    /**
     * Retrieve the directory to screen capture
     *
     * @return Directory for screen capture
     */
    private String getScreen_capture_save_dir() {
        // Private: isSecurityProfileValueExists reads it to require a directory when the observer
        // is enabled.
        return screen_capture_dir;
    }

    public int getUsb_debug_mode() {
        // Backed by SdeUiSharedData rather than a field of this class, so the result is whatever
        // the shared store holds under this key.
        return SdeUiSharedData.getSecurityInfo(context, SdeUiSharedData.SECURITY_PARAMS.USB_DEBUG_MODE);
    }

    public void setUsb_debug_mode(int usb_debug_mode) {
        SdeUiSharedData.setSecurityInfo(context, SdeUiSharedData.SECURITY_PARAMS.USB_DEBUG_MODE, usb_debug_mode);
    }

    public int getRemovable_storage_monitor() {
        return SdeUiSharedData.getSecurityInfo(context, SdeUiSharedData.SECURITY_PARAMS.REMOVABLE_STORAGE_MONITOR);
    }

    public void setRemovable_storage_monitor(int removable_storage_monitor) {
        SdeUiSharedData.setSecurityInfo(context, SdeUiSharedData.SECURITY_PARAMS.REMOVABLE_STORAGE_MONITOR, removable_storage_monitor);
    }

    public int getSsl_security_warning() {
        return ssl_security_warning;
    }

    public void setSsl_security_warning(int ssl_security_warning) {
        this.ssl_security_warning = ssl_security_warning;
    }

    public int getScreenoff_timeout() {
        // Minutes, 0 to 300 after a successful parse, and 0 when isHomeApp is true.
        return screenoff_timeout;
    }

    public void setScreenoff_timeout(int screenoff_timeout) {
        this.screenoff_timeout = screenoff_timeout;
    }

    public int getMailto_link() {
        return mailto_link;
    }

    public void setMailto_link(int mailto_link) {
        this.mailto_link = mailto_link;
    }

    public String getUseragent() {
        return this.useragent;
    }

    public void setUseragent(String useragent) {
        this.useragent = useragent;
    }

    private boolean useAssetSettingsFile(Context context){

        try{
            // Only existence matters. Opening succeeds when SecurityProfile.zip is present in the
            // app's files directory, giving false, so the asset is not used; FileNotFoundException
            // means the asset is allowed. The opened stream is not read.
            context.openFileInput("SecurityProfile.zip");
            return false;
        }catch(FileNotFoundException e){
            return true;
        }
    }

	/* Private local class */
    private class HookData {
        /**
         * changedUrl holds the changed_url text and operationId the operation_id text of one
         * hook_url_set.
         */
        private String changedUrl;
        private String operationId;

        /**
         * Argument order is redirect URL, then operation id; xmlParse passes urlId, the
         * changed_url text, first.
         */
        public HookData(String url, String oldId) {
            changedUrl = url;
            operationId = oldId;
        }

        public String getUrl() {
            return changedUrl;
        }

        public String getId() {
            return operationId;
        }
    }

	/* Internal class */
    class FileInfo {
        /**
         * Extension and MIME type of one file element, collected until its directive closes.
         */
        private String mExtention = "";
        private String mMimeType = "";

        /**
         ** Constructor
         *
         ** @param  String extention Extension
         *        String mimeType MIME type
         */
        public FileInfo(String extention, String mimeType) {
            SdeCmnLogTrace.d(new Throwable().getStackTrace(),
                    "FileInfo#extention = " + extention + ", mimeType = "
                            + mimeType);
            // Stored as given; xmlParse has already ensured both are non-empty.
            mExtention = extention;
            mMimeType = mimeType;
        }

        /**
         ** Method to obtain the extension
         *
         ** @return String extension
         */
        public String getExtention() {
            return mExtention;
        }

        /**
         ** Method for obtaining a MIME type
         *
         ** @return String MIME type
         */
        public String getMimeType() {
            return mMimeType;
        }
    }

    public static class SdeAcDirective implements Serializable {
        /**
         * Fixed so serialized directives stay readable as long as the fields are unchanged.
         */
        private static final long serialVersionUID = 212568684986746875L;
        /**
         * xmlParse fills all four from the profile; the package and class names come from the
         * enclosing directive and are shared by its files.
         */
        private String mFileExtention = null; // File extension
        private String mMimeType = null; // Mime type
        private String mOpenPkg = null; // Package name to use
        private String mOpenClass = null; // Class name to use

        /**
         ** Method for obtaining the file extension
         *
         ** @return String File extension
         */
        public String getFileExtention() {
            return mFileExtention;
        }

        /**
         ** Method for setting the file extension
         *
         ** @param String File extension
         */
        public void setFileExtention(String fileExtention) {
            mFileExtention = fileExtention;
        }

        /**
         ** Method for obtaining the MIME type
         *
         ** @return String MIME type
         */
        public String getMimeType() {
            return mMimeType;
        }

        /**
         ** Method for setting the MIME Type
         *
         ** @param String MIME Type
         */
        public void setMimeType(String mimeType) {
            mMimeType = mimeType;
        }

        /**
         ** Method for obtaining the package name
         *
         ** @return String package name
         */
        public String getOpenPkg() {
            return mOpenPkg;
        }

        /**
         ** Method for setting the package name
         *
         ** @param String package name
         */
        public void setOpenPkg(String openPkg) {
            mOpenPkg = openPkg;
        }

        /**
         ** Method for obtaining the class name
         *
         ** @return String class name
         */
        public String getOpenClass() {
            return mOpenClass;
        }

        /**
         ** Method for setting the class name
         *
         ** @param String class name
         */
        public void setOpenClass(String openClass) {
            mOpenClass = openClass;
        }
    }

    /**
     * Set default browser list setting
     *
     * @param defaultBrowserSetting Default Browser List Setting
     */
    public final void setDefaultBrowserSetting(int defaultBrowserSetting) {
        this.defaultBrowserSetting = defaultBrowserSetting;
    }

    /**
     * Retrieve default browser list settings
     */
    public final int getDefaultBrowserSetting() {
        return this.defaultBrowserSetting;
    }

    public List<String> getDefaultBrowserUrlList() {
        // Returns the live list that xmlParse appends to, not a copy.
        return defaultBrowserUrlList;
    }

    public void setDefaultBrowserUrlList(List<String> defaultBrowserUrlList) {
        // Replaces the list object; later add calls from the parser go to whichever list is set at
        // that time.
        this.defaultBrowserUrlList = defaultBrowserUrlList;
    }

    public int getErr_transition() {
        return err_transition;
    }

    public void setErr_transition(int err_transition) {
        this.err_transition = err_transition;
    }

    public String getErr_transition_url() {
        // Required when err_transition is 1; stored without $LOCAL_PATH substitution.
        return err_transition_url;
    }

    public void setErr_transition_url(String err_transition_url) {
        this.err_transition_url = err_transition_url;
    }

    public int getScript_error() {
        return script_error;
    }

    public void setScript_error(int script_error) {
        this.script_error = script_error;
    }

    public String getEssential_process_name() {
        // Empty string unless a name was parsed while isHomeApp was false.
        return essential_process_name;
    }

    public void setEssential_process_name(String essential_process_name) {
        this.essential_process_name = essential_process_name;
    }

    public LinkedHashMap<String, SdeAcDirective> getAcDirectiveList() {
        // Returns the live map, so callers can change the stored directives through it.
        return acDirectiveList;
    }

    public void putAcDirectiveList(String key, SdeAcDirective directive) {
        // put semantics: a second directive for the same extension replaces the first.
        acDirectiveList.put(key, directive);
    }

    private String getProfileOpenErrorString(int id) {
        // Concatenates the common prefix with the specific message, with no separator. The second
        // catch in xmlParse relies on this prefix to recognise the errors it built itself.
        return context.getString(R.string.error_msg_fail_security_profile_open) + context.getString(id);
    }

    private static final int MAX_LIST_SIZE = 100;
    /**
     * Log tag for the TAG-based trace calls.
     */
    private static final String TAG = "SdeCmnSecurityProfileParser";

    private static final String XML_PULL_PARSER_EXCEPTION = "XmlPullParserException";

    private static final String KEY_VERSION = "version";

    /**
     * Element names compared in the TEXT handler; each must match the XML tag exactly, case
     * included.
     */
    private static final String KEY_DISPF_NAVIGATION_MENU = "dispf_navigation_menu";
    private static final String KEY_DISPF_ADDRBAR = "dispf_addrbar";
    private static final String KEY_ADDRBAR_RULE = "addrbar_rule";
    private static final String KEY_DISPF_PREV_BTN = "dispf_prev_btn";
    private static final String KEY_DISPF_NEXT_BTN = "dispf_next_btn";
    private static final String KEY_DISPF_RELOAD_BTN = "dispf_reload_btn";
    private static final String KEY_DISPF_HOME_BTN = "dispf_home_btn";
    private static final String KEY_DISPF_ADD_BOOKMARK_BTN = "dispf_add_bookmark_btn";
    private static final String KEY_DISPF_BOOKMARK_BTN = "dispf_bookmark_btn";
    private static final String KEY_DISPF_APP_CLOSE_BTN = "dispf_app_close_btn";
    private static final String KEY_DISPF_TAB_LIST_BTN = "dispf_tab_list_btn";
    private static final String KEY_DISPF_NEW_TAB_BTN = "dispf_new_tab_btn";
    private static final String KEY_DISPF_CLOSE_TAB_BTN = "dispf_close_tab_btn";
    private static final String KEY_DISPF_OFFLINE_CONTENTS_BTN = "dispf_offline_contents_btn";
    private static final String KEY_DISPF_DOWNLOAD_HISTORY_BTN = "dispf_download_history_btn";
    private static final String KEY_DISPF_SKETCH_BTN = "dispf_sketch_btn";
    private static final String KEY_DISPF_APP_INFO_BTN = "dispf_app_info_btn";
    private static final String KEY_MAX_TAB_NUM = "max_tab_num";
    private static final String KEY_INIT_URL = "init_url";
    private static final String KEY_TAB_INIT_URL = "tab_init_url";
    private static final String KEY_HOME_URL = "home_url";
    /**
     * myfavorite_list is required as a container; a closing myfavorite_info commits one bookmark.
     */
    private static final String KEY_MYFAVORITE_LIST = "myfavorite_list";
    private static final String KEY_MYFAVORITE_INFO = "myfavorite_info";
    private static final String KEY_MYFAVORITE_TITLE = "myfavorite_title";
    private static final String KEY_MYFAVORITE_URL = "myfavorite_url";
    /**
     * A hook_url_set groups the hooked URL, its replacement and an optional operation id.
     */
    private static final String KEY_HOOK_URL_SET = "hook_url_set";
    private static final String KEY_HOOK_URL = "hook_url";
    private static final String KEY_CHANGED_URL = "changed_url";
    private static final String KEY_OPERATION_ID = "operation_id";

    private static final String KEY_PROXY_SETTING = "proxy_setting";
    private static final String KEY_PROXY_HOST = "proxy_host";
    private static final String KEY_PROXY_PORT = "proxy_port";
    private static final String KEY_WHITELIST_SETTING = "whitelist_setting";
    private static final String KEY_WHITELIST_LIST = "whitelist_list";
    private static final String KEY_WHITELIST_URL = "whitelist_url";
    private static final String KEY_WHITELIST_ERROR_URL = "whitelist_error_url";
    private static final String KEY_JS_ALLOW_LIST_SETTING = "js_allow_list_setting";
    private static final String KEY_JS_ALLOW_LIST = "js_allow_list";
    private static final String KEY_JS_ALLOW_URL = "js_allow_url";
    private static final String KEY_BLOCK_PROCESS_SETTING = "block_process_setting";
    private static final String KEY_BLOCK_PROCESS_LIST = "block_process_list";
    private static final String KEY_BLOCK_PROCESS = "block_process";

    private static final String KEY_ESSENTIAL_PROCESS_NAME = "essential_process_name";

    private static final String KEY_EXTENSION_WHITE_LIST_SETTING = "extension_white_list_setting";
    private static final String KEY_EXTENSION_WHITE_LIST = "extension_white_list";

    private static final String KEY_LOG_OUT_F = "log_out_f";
    private static final String KEY_LOG_FILE_NAME = "log_file_name";
    private static final String KEY_DISABLE_PROXY_DOMAIN_NAME = "disable_proxy_domain_name";
    private static final String KEY_SCREEN_CAPTURE = "screen_capture";
    private static final String KEY_SCREEN_CAPTURE_OBSERVER = "screen_capture_observer";
    private static final String KEY_SCREEN_CAPTURE_SAVE_DIR = "screen_capture_save_dir";
    private static final String KEY_USB_DEBUG_MODE = "usb_debug_mode";
    private static final String KEY_REMOVABLE_STORAGE_MONITOR = "removable_storage_monitor";
    private static final String KEY_SSL_SECURITY_WARNING = "ssl_security_warning";
    private static final String KEY_TIMEOUT_PERIOD = "timeout_period";
    private static final String KEY_MAILTO_LINK = "mailto_link";
    private static final String KEY_TEL_LINK = "tel_link";

    private static final String KEY_CLEAR_CACHE = "clear_cache";
    private static final String KEY_CLIPBOARD_MONITOR = "clipboard_monitor";

    private static final String KEY_EDGE_SWIPE = "edge_swipe";

    private static final String KEY_DEFAULT_BROWSER_SETTING = "default_browser_setting";
    private static final String KEY_DEFAULT_BROWSER_LIST = "default_browser_list";
    private static final String KEY_DEFAULT_BROWSER_URL = "default_browser_url";

    private static final String KEY_ERR_TRANSITION = "err_transition";
    private static final String KEY_ERR_TRANSITION_URL = "err_transition_url";

    private static final String KEY_SCRIPT_ERROR = "script_error";

    /**
     * directives, directive and file give the structure; the other names carry text collected into
     * SdeAcDirective objects.
     */
    private static final String KEY_USERAGENT = "useragent";
    private static final String KEY_DIRECTIVES = "directives";
    private static final String KEY_DIRECTIVE = "directive";
    private static final String KEY_FILE = "file";
    private static final String KEY_EXTENSION = "extension";
    private static final String KEY_MIMETYPE = "mime_type";
    private static final String KEY_OPEN_PKG = "open_pkg";
    private static final String KEY_OPEN_CLASS = "open_class";

    /*定数*/
    private static final String ABOUT_BLANK = "about:blank";              
    private static final String KEY_OS_ANDROID = "android";            

    /*メンバ変数定義 */
    private String version = null;

    /**
     * -1 marks a switch that has not been parsed; isSecurityProfileValueExists treats any negative
     * value as missing.
     */
    private int dispf_navigation_menu = -1;
    private int dispf_addrbar = -1;
    private String addrbar_rule = null;
    private int dispf_prev_btn = -1;
    private int dispf_next_btn = -1;
    private int dispf_reload_btn = -1;
    private int dispf_home_btn = -1;
    private int dispf_add_bookmark_btn = -1;
    private int dispf_bookmark_btn = -1;
    private int dispf_app_close_btn = -1;
    private int dispf_tab_list_btn = -1;
    private int dispf_new_tab_btn = -1;
    private int dispf_close_tab_btn = -1;
    private int dispf_offline_contents_btn = -1;
    private int dispf_download_history_btn = -1;
    private int dispf_sketch_btn = -1;
    private int dispf_app_info_btn = -1;

    private int max_tab_num = -1;

    private String init_url = null;  // url opened when app initiated
    private String tab_init_url = null;
    private String home_url = null;  // Home button url

    /**
     * Title to URL in file order; titles are unique because xmlParse rejects repeats.
     */
    private LinkedHashMap<String, String> myfavorite_set = new LinkedHashMap<String, String>();  // Bookmark Set

    // Hook URL
    private Map<String, HookData> hook_url = new HashMap<String, HookData>();

    private int proxy_setting = -1;
    private String proxy_host = null;
    private int proxy_port = -1;
    private int whitelistSetting = -1;
    /**
     * Starts as an empty string rather than null, since whitelist_error_url is not a required tag.
     */
    private String whitelistErrorUrl = "";
    private List<String> whitelistList = new ArrayList<String>();
    private int jsAllowListSetting = -1;

    private List<String> jsAllowUrlList = new ArrayList<String>();
    private int blockProcessSetting = -1;

    /**
     * Backs getBlockProcessList; the block_process handler fills it.
     */
    private List<String> brockProcessList = new ArrayList<String>();

    private String log_out_f = "";
    private String log_file_name = "";

    private int extension_white_list_setting = -1;

    /**
     * Null means no extension list was parsed; getExtensionWhiteList then returns an empty list.
     */
    private String extensionWhiteList = null;

    private String exclusionList = "";
    private int screen_capture = -1;
    private int screen_capture_observer = -1;
    // Directory to accumulate screen capture
    private String screen_capture_dir = null;
    private int usb_debug_mode = -1;
    private int ssl_security_warning = -1;
    // Screen off time-out period (minutes)
    private int screenoff_timeout = -1;
    private int mailto_link = -1;
    private int telLink = -1;
    private int copyPaste = -1;
    // allowed in the cache clearing
    private int clearCache = -1;
    // Whether to use edge swipe
    private int edgeSwipe = -1;
    // default browser list setting
    private int defaultBrowserSetting = -1;
    // default browser list
    private List<String> defaultBrowserUrlList = new ArrayList<String>();

    // essential process name
    private String essential_process_name = "";
    // error transition setting
    private int err_transition = -1;

    private String err_transition_url = null;
    private int script_error = -1;

    // User Agent
    private String useragent = null;
    /**
     * Package-private and handed out live by getAcDirectiveList; maps extension to directive in
     * insertion order.
     */
    LinkedHashMap<String, SdeAcDirective> acDirectiveList = new LinkedHashMap<String, SdeAcDirective>();

    /**
     * Overwritten in the constructor by the result of useAssetSettingsFile.
     */
    private boolean isAssetRead_ = true;

    /**
     * When true, xmlParse takes the SD-card archive as the profile source.
     */
    private boolean isSDCardRead_ = false;
    /**
     * When true, xmlParse prefers the installed archive if isSecurityProfileExists finds it; when
     * false it goes straight to the asset path.
     */
    private boolean isInternalRead_ = true;

    /**
     * Tags that must appear at least once as a START_TAG; only presence is checked against this
     * list, values are validated elsewhere. Four entries, copy_paste, clear_cache, edge_swipe and
     * default_browser_setting, get defaults instead of failing. The array uses KEY_ADDRBAR_INFO
     * and others declared further down, which is legal because static constants are initialised
     * before any instance field.
     */
    private final String[] requiredCheckList = {
            SETTINGS,
            KEY_VERSION,
            KEY_NAVIGATION_MENU_INFO,
            KEY_DISPF_NAVIGATION_MENU,
            KEY_DISPF_PREV_BTN,
            KEY_DISPF_NEXT_BTN,
            KEY_DISPF_RELOAD_BTN,
            KEY_DISPF_HOME_BTN,
            KEY_DISPF_ADD_BOOKMARK_BTN,
            KEY_DISPF_BOOKMARK_BTN,
            KEY_DISPF_APP_CLOSE_BTN,
            KEY_ADDRBAR_INFO,
            KEY_DISPF_ADDRBAR,
            KEY_ADDRBAR_RULE,
            KEY_MAX_TAB_NUM,
            KEY_INIT_URL,
            KEY_TAB_INIT_URL,
            KEY_HOME_URL,
            KEY_MYFAVORITE_LIST,
            KEY_PROXY_SETTING,
            KEY_WHITELIST_SETTING,
            KEY_SCREEN_CAPTURE,
            KEY_SCREEN_CAPTURE_OBSERVER,
            KEY_USB_DEBUG_MODE,
            KEY_REMOVABLE_STORAGE_MONITOR,
            KEY_SSL_SECURITY_WARNING,
            KEY_TIMEOUT_PERIOD,
            KEY_MAILTO_LINK,
            KEY_TEL_LINK,
            KEY_COPY_PASTE,
            KEY_CLEAR_CACHE,
            KEY_EDGE_SWIPE,
            KEY_DEFAULT_BROWSER_SETTING,
            KEY_ESSENTIAL_PROCESS_NAME,
            KEY_EXTENSION_WHITE_LIST_SETTING,
            KEY_EXTENSION_WHITE_LIST,
            KEY_DISABLE_PROXY_DOMAIN_NAME,
            KEY_ERR_PAGE,
            KEY_ERR_TRANSITION,
            KEY_USERAGENT,
    };

    /**
     * Tags whose os attribute opens a new scope.
     */
    private final String[] attributeOSList = {KEY_BLOCK_PROCESS_LIST, KEY_ESSENTIAL_PROCESS_NAME, KEY_DIRECTIVES};
    /**
     * Tags that inherit the scope of the enclosing listed tag instead of resetting it to android;
     * a tag outside both arrays resets the scope.
     */
    private final String[] attributeOSChildList = {KEY_BLOCK_PROCESS, KEY_DIRECTIVE, KEY_FILE, KEY_EXTENSION, KEY_MIMETYPE, KEY_OPEN_PKG, KEY_OPEN_CLASS};

    /**
     * Defaults to true and keeps that value when the package has no launch intent.
     */
    private boolean isHomeApp = true;

    /**
     * Container tags that are required but carry no value of their own.
     */
    private static final String KEY_ADDRBAR_INFO = "addrbar_info";

    private static final String KEY_NAVIGATION_MENU_INFO = "navigation_menu_info";

    private static final String KEY_ERR_PAGE = "err_page";

    /**
     * Returns the live list that xmlParse appends to; setWhitelistList swaps the list object
     * itself.
     */
    public final List<String> getWhitelistList() {
        return whitelistList;
    }

    public final void setWhitelistList(List<String> whitelistList) {
        this.whitelistList = whitelistList;
    }

    public final String getWhitelistErrorUrl() {
        return whitelistErrorUrl;
    }

    public final void setWhitelistErrorUrl(String whitelistErrorUrl) {
        this.whitelistErrorUrl = whitelistErrorUrl;
    }

    public final int getWhitelistSetting() {
        return whitelistSetting;
    }

    public final void setWhitelistSetting(int whitelistSetting) {
        this.whitelistSetting = whitelistSetting;
    }

    /**
     * Reads brockProcessList; its setter keeps that spelling.
     */
    public final List<String> getBlockProcessList() {
        return brockProcessList;
    }

    public final void setBrockProcessList(List<String> brockProcessList) {
        this.brockProcessList = brockProcessList;
    }

    public final int getBlockProcessSetting() {
        return blockProcessSetting;
    }

    public final void setBlockProcessSetting(int blockProcessSetting) {
        this.blockProcessSetting = blockProcessSetting;
    }

    public final int getJsAllowListSetting() {
        return jsAllowListSetting;
    }

    public final void setJsAllowListSetting(int jsAllowListSetting) {
        this.jsAllowListSetting = jsAllowListSetting;
    }

    public List<String> getJsAllowUrlList() {
        return jsAllowUrlList;
    }

    public void setJsAllowUrlList(List<String> jsAllowUrlList) {
        this.jsAllowUrlList = jsAllowUrlList;
    }

    public final int getTelLink() {
        return telLink;
    }

    public final void setTelLink(int telLink) {
        this.telLink = telLink;
    }

    /**
     * Becomes 0 when copy_paste is absent, set by the required-tag pass.
     */
    public final int getCopyPaste(){
        return copyPaste;
    }

    public final void setCopyPaste(int copyPaste){
        this.copyPaste = copyPaste;
    }

    /**
     * Becomes 1 when clear_cache is absent, unlike the other optional switches, which default to
     * 0.
     */
    public final int getClearCache() {
        return clearCache;
    }

    public final void setClearCache(int clearCache) {
        this.clearCache = clearCache;
    }

    public final int getEdgeSwipe() {
        return edgeSwipe;
    }

    public final void setEdgeSwipe(int edgeSwipe) {
        this.edgeSwipe = edgeSwipe;
    }

    public final void unzip(String src, String dest) throws ZipException, XmlPullParserException {
        // Extracts every entry of the archive at src into the directory dest. An unencrypted
        // archive is refused with e001001003 before anything is extracted, so a plain zip put in
        // place is not accepted as a profile.
        SdeCmnLogTrace.d(TAG, "unzip#IN src: " + src);
        // try-with-resources closes the ZipFile even when extraction fails, and an IOException
        // from close is handled by the same catch.
        try (ZipFile zipFile = new ZipFile(src)) {
            if(!zipFile.isEncrypted()) {
                SdeCmnLogTrace.e(TAG,"xml parse error file not encrypted");
                throw new XmlPullParserException(getProfileOpenErrorString(R.string.e001001003));
            }
            // The password has to be set before extractAll, which decrypts the entries as it
            // writes them.
            zipFile.setPassword("ZIP_PASSWORD_PLACEHOLDER".toCharArray());
            zipFile.extractAll(dest);

            SdeCmnLogTrace.d(TAG, "unzip#OUT dest: " + dest);
        } catch (IOException e) {
            SdeCmnLogTrace.e(TAG, e.getMessage());
            // In zip4j, ZipException extends IOException, so it is passed on unchanged while other
            // IOExceptions are wrapped, which lets xmlParse map both to e001001003.
            throw (e instanceof ZipException) ? (ZipException) e : new ZipException(e);
        }
    }

}
