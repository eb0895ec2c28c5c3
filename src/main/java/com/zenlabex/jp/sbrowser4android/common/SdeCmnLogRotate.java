/*
 * Renumbers and prunes the log files that share a directory and name prefix with a given log path,
 * using SdeCmnLogFileInfo for each file's prefix, time span and file number. rotate runs up to
 * three passes in a fixed order. First it optionally shifts the current span's file numbers up by
 * one, then it deletes files past savePeriod, then it deletes oldest files until their total fits
 * maxSize kilobytes. Each pass lists the directory again through getPathFiles, so later passes see
 * earlier renames and deletions.
 */
package com.zenlabex.jp.sbrowser4android.common;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Utility class for rotating log files.
 *
 */
public class SdeCmnLogRotate {
    private static final String TAG = "SdeCmnLogRotate";

    /**
     * Rotates log files.
     * @param path
     * @param maxSize
     */
    public static void rotate(String path, long maxSize,int savePeriod, boolean isRotateFile) {
        if (path == null) {
            return;
        }

        // The path's directory, prefix and time span pattern select the files that each pass works
        // on.
        SdeCmnLogFileInfo current = new SdeCmnLogFileInfo(path);

        // Shifts the file numbers of the files in the current time span, highest number first.
        if (isRotateFile) {
            // Sorting by descending number renames the highest file first, so with .1 and .2
            // present, .2 becomes .3 before .1 takes the name .2, and no rename targets an
            // existing file.
            ArrayList<SdeCmnLogFileInfo> fileInfoList = getPathFiles(current.getTimeSpanPattern(), current.getPath());

            Collections.sort(fileInfoList, new Comparator<SdeCmnLogFileInfo>() {

                 @Override
                 public int compare(SdeCmnLogFileInfo lhs, SdeCmnLogFileInfo rhs) {
                    return rhs.getFileNumber() - lhs.getFileNumber();
                 }
            });

            for (SdeCmnLogFileInfo info : fileInfoList) {
                // The File is built before setFileNumber changes getLogFileName, so the source and
                // target names differ; a failed rename is only logged and the loop goes on.
                File file = new File(info.getLogFileName());
                info.setFileNumber(info.getFileNumber() + 1);
                // Rename file
                if (!file.renameTo(new File(info.getLogFileName()))) {
                    SdeCmnLogTrace.w(TAG, "file.renameTo() == false");
                }
            }
        }
        /************************************************************************/
        /* Rotate file based on Date                                            */
        /************************************************************************/
        if(savePeriod > 0){
            try {
                // Get files matching naming rule
                long log_current_date = System.currentTimeMillis();
                ArrayList<SdeCmnLogFileInfo> fileInfoList = getPathFiles(current.getPrefix(), current.getPath());

                for (SdeCmnLogFileInfo info : fileInfoList) {
                    if (info.isPast(log_current_date,savePeriod)){
                        info.delete();
                    }
                }
            } catch (Exception e) {
                // Any exception ends the date pass early but is logged, and the size pass still
                // runs.
                SdeCmnLogTrace.e(TAG, "rotate# Exception", e);
            }
        }


        /************************************************************************/
        /* Rotate file based on file size                                       */
        /************************************************************************/
        if(maxSize > 0){
            long currentSize = 0;
            try {
                //Get files matching naming rule
                ArrayList<SdeCmnLogFileInfo> fileInfoList = getPathFiles(current.getPrefix(), current.getPath());

                //Files are sorted by older time span first, then by larger file number.
                Collections.sort(fileInfoList, new Comparator<SdeCmnLogFileInfo>() {
                    @Override
                    public int compare(SdeCmnLogFileInfo lhs, SdeCmnLogFileInfo rhs) {
                        if (lhs.getStartTimeSpan() != rhs.getStartTimeSpan()) {
                            return lhs.getStartTimeSpan() - rhs.getStartTimeSpan();
                        } else {
                            return  rhs.getFileNumber() - lhs.getFileNumber();
                        }
                    }
                });

                for (SdeCmnLogFileInfo info : fileInfoList) {
                    currentSize += info.length();
                }
 
                for (SdeCmnLogFileInfo info : fileInfoList) {
                    // maxSize is in kilobytes: with maxSize 100 the limit is 102400 bytes, and
                    // files totalling 150000 bytes are deleted oldest-first until the running
                    // total is at or below that limit.
                    if (currentSize > maxSize * 1024) {
                        currentSize -= info.length();
                        info.delete();
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                SdeCmnLogTrace.e(TAG, "rotate# Exception", e);
            }
        }
    }

    /**
     * Gets files matching naming rule.
     * @param filePattern
     * @param dirPath
     * @return ArrayList<SdeCmnLogFileInfo>
     */
    private static ArrayList<SdeCmnLogFileInfo> getPathFiles(final String filePattern, final String dirPath) {
        // Matches only by filename prefix, so any file whose name starts with the pattern is
        // included.
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return (filename.startsWith(filePattern)) ? true : false;
            }
        };

        File dir = new File(dirPath);
        File[] files = dir.listFiles(filter);
        ArrayList<SdeCmnLogFileInfo> fileInfoList = new ArrayList<>();
        // listFiles returns null when the directory is missing or cannot be read, which gives an
        // empty list; the isFile check leaves out subdirectories.
        if (files != null) {
            for (File f : files){
                if (f.isFile()) {
                    fileInfoList.add(new SdeCmnLogFileInfo(f.getPath()));
                }
            }
        }

        return fileInfoList;
    }
}
