/*
 * Moves downloaded update data between the app's private files area and storage outside it,
 * logging entry and exit of each call. Data arrives as an in-memory stream and is written to a
 * private file, read back as a single string, copied into an indelible subfolder, or, for the
 * update APK, republished where other apps can open it. Every method works from the Context given
 * to the constructor, and the write path reuses one 1 KB buffer field across calls. Most I/O
 * errors are caught and logged rather than thrown.
 */
package com.zenlabex.jp.sbrowser4android.remote;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class SdeRemoteManagerFileManager {

    /**
     * Tag for every log call, taken from the runtime class's simple name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Set once by the constructor; every path and stream below depends on it, so it must not be
     * null.
     */
    private Context mContext = null;

    /** バッファサイズ */
    private final int BUFFER_SIZE = 1 * 1024;
    /** ダウンロードしたデータ */
    private byte[] mBuffer = new byte[BUFFER_SIZE];
    /** filesディレクトリ */
    private final String FILES = "files";

    /**
     * SdeRemoteManagerFileManager #constructor
     * @param context アプリケーションコンテキスト
     */
    public SdeRemoteManagerFileManager(Context context) {

        SdeCmnLogTrace.d(TAG, "SdeRemoteManagerFiles#IN");

        mContext = context;

        SdeCmnLogTrace.d(TAG, "SdeRemoteManagerFiles#OUT");

    }

    /**
     * 一般ファイル出力 #putFile
     * @param byteArrayOutputStream 出力するデータ
     * @param fileName ファイル名
     * @return 一般ファイル出力 戻り値
     */
    public boolean putFile(ByteArrayOutputStream byteArrayOutputStream, String fileName) {

        SdeCmnLogTrace.d(TAG, "putFile#IN");

        FileOutputStream fileOutputStream = null;

        // The whole stream is snapshotted with toByteArray before writing; a null argument throws
        // here and is caught below, giving false. The input is closed by try-with-resources, while
        // the output is opened inside the try and so is closed in the finally block.
        try (BufferedInputStream bufferedInputStream = new BufferedInputStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()))) {

            // MODE_PRIVATE truncates any existing file of this name, so the call replaces its
            // content rather than appending.
            fileOutputStream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);

            int size = -1;

            // Reads into the shared mBuffer field of 1024 bytes: 2500 bytes of data are written as
            // 1024, 1024 and 452 before read returns -1.
            while ((size = bufferedInputStream.read(mBuffer)) != -1) {
                fileOutputStream.write(mBuffer, 0, size);
            }

        } catch (Exception e) {

            SdeCmnLogTrace.d(TAG, "putFile(false)#OUT");
            // Any exception while opening or writing ends the call with false; the finally block
            // still runs and closes the output.
            return false;

        } finally {

            try {

                // The output is still null if openFileOutput threw before assignment.
                if (null != fileOutputStream) {
                    fileOutputStream.close();
                }

            } catch (Exception ignore) {

                SdeCmnLogTrace.d(TAG, "putFile(false)#OUT");

            }

        }

        SdeCmnLogTrace.d(TAG, "putFile(true)#OUT");
        return true;

    }

    /**
     * 不変領域配下コピー #copyIndelibleDirectory
     * @param filePath 相対ファイルパス
     */
    public void copyIndelibleDirectory(String filePath) {

        SdeCmnLogTrace.d(TAG, "copyIndelibleDirectory#IN");

        // Both paths are rebuilt from the parent of the files directory plus FILES; for filePath
        // "a/b.txt" they end in files/a/b.txt and files/indelible/a/b.txt.
        String src = mContext.getFilesDir().getParent() + File.separatorChar +
                FILES + File.separatorChar + filePath;
        String dst = mContext.getFilesDir().getParent() + File.separatorChar +
                FILES + File.separatorChar + "indelible" + File.separatorChar + filePath;

        // No directories are created here, so the indelible folder and any subfolder in filePath
        // must already exist; otherwise opening the output throws an IOException that is only
        // logged, and the caller gets no signal.
        try (FileInputStream fileInputStream = new FileInputStream(src);
             FileOutputStream fileOutputStream = new FileOutputStream(dst)) {

            FileChannel srcChannel = fileInputStream.getChannel();
            FileChannel dstChannel = fileOutputStream.getChannel();

            try {
                // One transferTo call copies from offset 0 for the source's full size.
                srcChannel.transferTo(0, srcChannel.size(), dstChannel);
            } finally {

                try {

                    if (srcChannel != null) {
                        srcChannel.close();
                    }

                } catch (IOException e) {
                    SdeCmnLogTrace.e(TAG, e.getMessage());
                }

                try {

                    if (dstChannel != null) {
                        dstChannel.close();
                    }

                } catch (IOException e) {
                    SdeCmnLogTrace.e(TAG, e.getMessage());
                }

            }

        } catch (IOException e) {

            SdeCmnLogTrace.e(TAG, e.getMessage());

        }

        SdeCmnLogTrace.d(TAG, "copyIndelibleDirectory#OUT");

    }

    /**
     * 公開ディレクトリ配下 apkコピー #copyPublicDirectoryApk
     * @return ファイルパス（対外共有用）
     */
    public Uri copyPublicDirectoryApk() {

        SdeCmnLogTrace.d(TAG, "copyPublicDirectoryApk#IN");

        // ファイルコピー元パスを取得
        String src = mContext.getFilesDir().getParent() + File.separatorChar +
                FILES + File.separatorChar + SdeRemoteManagerVarSpec.UPDATE_APK_NAME;

        Uri shareUri;
        // From Android 10 (API 29) the APK is published through the MediaStore Downloads
        // collection; earlier versions copy it as a plain file under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // 一時ファイルを取得する
            File tmpFile = new File(src);

            // DownloadフォルダにURIを作成する
            ContentResolver resolver = mContext.getContentResolver();

            ContentValues contentValues = new ContentValues();
            contentValues.put(
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    SdeRemoteManagerVarSpec.UPDATE_APK_NAME.replace(",apk", ""));
            contentValues.put(
                    MediaStore.MediaColumns.MIME_TYPE,
                    SdeRemoteManagerVarSpec.APK_MIME_TYPE);
            contentValues.put(
                    MediaStore.MediaColumns.SIZE,
                    tmpFile.length());
            // IS_PENDING 1 keeps the new entry hidden from other apps while bytes are written; it
            // is reset to 0 after the copy.
            contentValues.put(
                    MediaStore.MediaColumns.IS_PENDING,
                    1);

            // The returned content Uri is both the write target and the method's result.
            shareUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

            // The private APK is opened through the resolver via a file Uri, alongside the output
            // stream for the new entry.
            try (OutputStream output = mContext.getContentResolver().openOutputStream(shareUri);
                 InputStream inputStream = mContext.getContentResolver().openInputStream(Uri.fromFile(tmpFile))) {

                byte[] buffer = new byte[4096];
                // Copies 4096 bytes at a time until read returns -1.
                for (int len = 0; ((len = inputStream.read(buffer)) != -1); ) {

                    output.write(buffer, 0, len);

                }

            } catch (IOException e) {

                // A copy failure is only logged; the pending flag is still cleared and the Uri
                // still returned.
                SdeCmnLogTrace.e(TAG, e.getMessage());

            }

            contentValues.clear();
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            // Null selection and arguments make the update apply to just the row identified by
            // shareUri.
            resolver.update(shareUri, contentValues, null, null);

        } else {

            // 外部ストレージ配下にSecureBrowserフォルダを作成する
            String publicDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separatorChar + SdeRemoteManagerVarSpec.UPDATE_APK_TMPDIR;

            // Creates the UPDATE_APK_TMPDIR folder at the external storage root when absent; the
            // mkdirs result is only logged.
            File folder = new File(publicDir);
            if (!folder.exists()) {

                boolean retVal = folder.mkdirs();

                SdeCmnLogTrace.d(new Throwable().getStackTrace(), "retVal = "+ retVal);

            }

            // ファイルコピー先パスを取得
            String dst = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separatorChar + SdeRemoteManagerVarSpec.UPDATE_APK_TMPDIR +
                    File.separatorChar +SdeRemoteManagerVarSpec. UPDATE_APK_NAME;

            try (FileInputStream fileInputStream = new FileInputStream(src);
                 FileOutputStream fileOutputStream = new FileOutputStream(dst)) {

                FileChannel srcChannel = fileInputStream.getChannel();
                FileChannel dstChannel = fileOutputStream.getChannel();

                try {
                    srcChannel.transferTo(0, srcChannel.size(), dstChannel);
                } finally {

                    try {

                        if (srcChannel != null) {
                            srcChannel.close();
                        }

                    } catch (IOException e) {
                        SdeCmnLogTrace.e(TAG, e.getMessage());
                    }

                    try {

                        if (dstChannel != null) {
                            dstChannel.close();
                        }

                    } catch (IOException e) {
                        SdeCmnLogTrace.e(TAG, e.getMessage());
                    }

                }

            } catch (IOException e) {

                SdeCmnLogTrace.e(TAG, e.getMessage());

            }

            // Below Android 10 the result is a Uri parsed from the absolute path string, returned
            // whether or not the copy succeeded.
            shareUri = Uri.parse(dst);

        }

        SdeCmnLogTrace.d(TAG, "copyPublicDirectoryApk#OUT");

        return shareUri;

    }

    /**
     * filesディレクトリ配下参照 #readFile
     * @param filePath 相対ファイルパス
     * @return データ（NULL：エラー時）
     */
    public String readFile(String filePath) {

        SdeCmnLogTrace.d(TAG, "readFile#IN");

        String retStr = null;

        // filePath is resolved against getFilesDir; a missing file raises FileNotFoundException,
        // an IOException, which gives null.
        try (FileInputStream fileInputStream = new FileInputStream(new File(mContext.getFilesDir(), filePath));
             InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
             BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {

            StringBuffer stringBuffer = new StringBuffer();

            String readLine;

            // readLine strips line terminators, so a file holding "a\nb" yields "ab".
            while ((readLine = bufferedReader.readLine()) != null) {
                stringBuffer = stringBuffer.append(readLine);
            }

            // An empty file gives an empty string; null is returned only after an IOException.
            retStr = stringBuffer.toString();

        } catch (IOException e) {

            SdeCmnLogTrace.e(TAG, e.getMessage());

        }

        SdeCmnLogTrace.d(TAG, "readFile#OUT");

        return retStr;

    }

}
