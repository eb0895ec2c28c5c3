/*
 * Parses a log file name shaped prefix_start-end_number.ext into its parts and records the file's
 * size and modification time. It then hands the parts back, rebuilds a path from them and judges
 * the file's age against a retention period. All parsing happens once, in the constructor.
 * setFileNumber changes the number that getLogFileName puts into the rebuilt path.
 */
package com.zenlabex.jp.sbrowser4android.common;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdeCmnLogFileInfo {

    private String logFileName;
    private String path;
    private String fileName;
    private String baseName;
    private String prefix;
    private int startTimeSpan;
    private int endTimeSpan;
    private int fileNumber;
    private File file;
    private long length;
    private long lastModified;
    private String extention;

    public SdeCmnLogFileInfo(String logFileName) {

        // ログファイル名からFileインスタンスを取得
        file = new File(logFileName);
        fileName = file.getName();

        // ファイル名の長さが26文字未満の場合はインスタンス初期化を行わない
        if (fileName.length() < 26) {
            // A name shorter than 26 characters sets only file and fileName; every other field
            // keeps its default (null strings, zero numbers, lastModified 0).
            return;
        }

        // ログファイル名から属性を取得し、インスタンス変数へ設定
        this.logFileName = logFileName;
        path = file.getParent();
        length = file.length();
        lastModified = file.lastModified();
        extention = getExtention(fileName);

        // Local variable. Parsing works on the name with only its last extension removed.
        String baseName = getBaseName(fileName);

        // 最後の"_"を探し、それ以降にファイル番号が設定されていると想定
        int fileNumberPos = baseName.lastIndexOf("_");
        String fileNumberStr = "";

        // Without an underscore, or (below) with a non-numeric tail, the constructor stops after
        // path, size, time and extension are set, leaving fileNumber 0 and prefix null.
        if (-1 == fileNumberPos) {
            return;
        }

        fileNumberStr = baseName.substring(fileNumberPos + 1);

        // ここでファイル番号が数値かを検証する
        if (!isNumber(fileNumberStr)) {
            return;
        }

        // 文字列をintへ変換しファイル番号を取得する
        fileNumber = Integer.parseInt(fileNumberStr);

        // ファイル名部分からファイル番号を取り除く
        baseName = baseName.substring(0, fileNumberPos);

        // 末尾10文字(終了時刻)を取得してendTimeSpanへ設定する
        String endTimeSpanStr = baseName.substring(baseName.length() - 10);
        // Worked example: "log_1200000000-1200003600_3.txt" gives extension "txt" and fileNumber
        // 3, leaving "log_1200000000-1200003600" (25 chars). End is the last 10 chars, 1200003600.
        // Start is chars 4 to 13, 1200000000. Prefix is the first 3 chars, "log". The fixed
        // offsets assume two ten-character times joined by "-" with "_" before them. A non-numeric
        // time leaves its span at 0.
        if (isNumber(endTimeSpanStr)) {
            endTimeSpan = Integer.parseInt(endTimeSpanStr);
        }

        // その前の10文字(開始時刻)を取得してstartTimeSpanへ設定する
        String startTimeSpanStr = baseName.substring(baseName.length() -21 ,baseName.length() -11);
        if (isNumber(startTimeSpanStr)) {
            startTimeSpan = Integer.parseInt(startTimeSpanStr);
        }

        // 末尾22文字("_開始時刻-終了時刻")を取り除き、prefixのみを残す
        prefix = baseName.substring(0, baseName.length() - 22);

    }

    /**
     * Rebuilds the path from the parsed parts rather than returning the given name. Times print as
     * plain ints, so leading zeros are dropped, and any number set through setFileNumber appears
     * in the result.
     */
    public String getLogFileName() {
        //         dir        separator  +prefix              +separator  -startTimeSpan
        return path + File.separator + prefix + "_" + startTimeSpan
        //        separator +endTimeSpan +separator +fileNumber          +separator +extention
               + "-" + endTimeSpan + "_" + fileNumber + "." + extention;

    }
    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public long length() {
        return length;
    }
    public long getLastModified() {
        return lastModified;
    }
    public String getPrefix() {
        return prefix;
    }
    public int getStartTimeSpan() {
        return startTimeSpan;
    }
    public int getEndTimeSpan() {
        return endTimeSpan;
    }
    public void setFileNumber(int fileNumber) {
        this.fileNumber = fileNumber;
    }
    public int getFileNumber() {
        return fileNumber;
    }
    public String getBaseName() {
        return baseName;
    }
    public String getExtention() {
        return extention;
    }
    public String getTimeSpanPattern() {
        // The name shared by files with the same prefix and time span, up to the file number, e.g.
        // "log_1200000000-1200003600_".
        return prefix + "_"  + startTimeSpan  + "-" + endTimeSpan + "_";

    }

    public boolean delete() {
        return file.delete();
    }
    /**
     * 拡張子を除いたファイル名部分を返す。
     * 拡張子を含まない場合は元のファイル名を返す。
     *
     * @param fileName
     * @return
     */
    public static String getBaseName(String fileName) {
        // ファイル名部分を取り出す。
        String baseName = fileName;

        // nullの時は何もせず終了。
        if (null == fileName) {
            return baseName;
        }

        // 拡張子を分離する
        int extensionPos = baseName.lastIndexOf(".");
        // Cuts at the last dot only: "a.tar.gz" gives "a.tar", and a name without a dot comes back
        // whole.
        if (-1 != extensionPos) {
            baseName = baseName.substring(0, extensionPos);
        }
        return baseName;
    }

    /**
     * ファイル名から拡張子を抽出して返す。
     * 拡張子を含まない場合は空文字を返す。
     *
     * @param fileName
     * @return
     */
    public static String getExtention(String fileName) {
        String retVal = "";
        // nullの時は何もせず終了。
        if (null == fileName) {
            return retVal;
        }

        // 拡張子を分離する。拡張子が複数あってもその最後だけを扱う
        int extensionPos = fileName.lastIndexOf(".");
        if (-1 != extensionPos) {
            // "a.tar.gz" gives "gz"; a trailing dot gives "".
            retVal = fileName.substring(extensionPos + 1);
        }
        return retVal;

    }

    /**
     * 現在日時からの保持日数を考慮し、このファイルがすでに保持期限を過ぎている場合は true
     * 保持期限内である場合は false
     *
     * @param currentTime 現在日時(ミリ秒)
     * @param preservationDays 保持期限日数
     * @return
     */
    public boolean isPast(long currentTime, long preservationDays) {
        boolean retVal = false;
        long msPerDay = 1000L * 60L * 60L * 24L;
        // Expiry is lastModified plus whole days; 7 days adds 604,800,000 ms. The file is past
        // only when that moment is strictly before currentTime. With lastModified 0, any
        // currentTime beyond the retention span counts as past.
        long msCurrentTime = lastModified + msPerDay * preservationDays;
        if (msCurrentTime < currentTime) {
            retVal = true;
        }
        return retVal;
    }
    private static boolean isNumber(String targetStr) {
        // Matches an optional leading minus followed by one or more digits, spanning the whole
        // string (\A to \z). The pattern is compiled on every call.
        Pattern pattern = Pattern.compile("\\A[-]?[0-9]+\\z");
        Matcher matcher = pattern.matcher(targetStr);

        // 検索する
        boolean retVal = matcher.find();
        return retVal;
    }

}
