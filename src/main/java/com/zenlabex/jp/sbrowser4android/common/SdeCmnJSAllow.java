package com.zenlabex.jp.sbrowser4android.common;

import com.zenlabex.jp.sbrowser4android.control.SdeCntlActivity;

/**
 * AllowJsUrlCheck Class
 */
public class SdeCmnJSAllow {

    /*
     * Class Name
     */
    private static final String TAG = "SdeCmnJSAllow";

    private static final String URL_SCHEME_FILE = "file://";

    private static final String URL_SCHEME_OFFLINE = "offline://";

    /**
     * private constructor
     */
    private SdeCmnJSAllow() {
    }

    /**
     * Check for Allow Access to URL
     * @param activityUI Activity Instance
     * @param targetUrl target Access url
     * @return TRUE is access is allow
     */
    public static final boolean checkUrl(SdeCntlActivity activityUI, String targetUrl) {

        SdeCmnLogTrace.d(TAG, "checkUrl#IN " + targetUrl);
        boolean ret = true;

        if (targetUrl == null) {
            SdeCmnLogTrace.d(TAG, "checkUrl#OUT targetUrl null");
            return ret;
        }

        String localPath = "file://" + SdeCntlActivity.getContext().getFilesDir().getParent() + java.io.File.separator;
        if (targetUrl.regionMatches(true, 0, URL_SCHEME_FILE, 0, URL_SCHEME_FILE.length())
                && targetUrl.startsWith(localPath.substring(URL_SCHEME_FILE.length()), URL_SCHEME_FILE.length())) {
            ret = false;
            SdeCmnLogTrace.d(TAG, "checkUrl#OUT access url begins... file://" + SdeCntlActivity.getContext().getFilesDir().getParent());
            return ret;
        }

        String scheme = URL_SCHEME_OFFLINE;

        if (targetUrl.toLowerCase().startsWith(scheme)) {
            return ret;
        }

        if (activityUI.getmSecurityProfileParser().getJsAllowListSetting() != 0) {
            if (targetUrl.equals(activityUI.getmSecurityProfileParser().getErr_transition_url())) {
                SdeCmnLogTrace.d(TAG, "match errorUrl");
                return true;
            }
            if (!targetUrl.endsWith("/")) {
                targetUrl += "/";
            }
            ret = false;
            for (String compareUrl : activityUI.getmSecurityProfileParser().getJsAllowUrlList()) {
                SdeCmnLogTrace.d(TAG, "compareUrl " + compareUrl);
                if (!(compareUrl.endsWith("/") || compareUrl.endsWith("*"))) {
                    compareUrl += "/";
                }
                // Regex symbols are escaped first and * is expanded last, so its character class
                // is not escaped again. That class holds no slash, so * stays inside one path
                // segment.
                compareUrl = compareUrl.replace("[", "\\[").replace("]", "\\]")
                        .replace("{", "\\{").replace("}", "\\}")
                        .replace("(", "\\(").replace(")", "\\)")
                        .replace("|", "\\|").replace("?", "\\?")
                        .replace(".", "\\.").replace("+", "\\+")
                        .replace("^", "\\^").replace("$", "\\$")
                        .replace("*", "[" + "\\w- .,_\\?%&=:;!@\\+\\-\\[\\]\\(\\)" + "]*");
                // Anchored at the start only, so the entry only has to be a prefix of the allowed
                // URL.
                java.util.regex.Pattern p = java.util.regex.Pattern.compile("^(" + compareUrl + ")");
                java.util.regex.Matcher m = p.matcher(targetUrl);
                if (m.find()) {
                    SdeCmnLogTrace.d(TAG, "match whiteList url");
                    ret = true;
                    break;
                }
            }
        } else {
            SdeCmnLogTrace.d(TAG, "jsWhiteList no check ");
        }

        SdeCmnLogTrace.d(TAG, "checkUrl#OUT " + ret);
        return ret;
    }
}
