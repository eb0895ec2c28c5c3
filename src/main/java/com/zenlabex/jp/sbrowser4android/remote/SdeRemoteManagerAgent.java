/*
 * Runs the start-up remote-management handshake. It checks the launch environment, wipes the
 * cached block list and raises the observer update flag, and from a management-server version
 * reply it chooses to download a new APK, a new security profile ZIP or offline contents, or to
 * open the browser widget. Each network step runs in an async task whose callbacks show and
 * dismiss the progress dialog tagged "version_check" in SdeRemoteManagerDialogManager. The parsed
 * reply is kept in mVersionEntity, which the update checks, getErrorMessage and the download
 * requests all read, so it must be set before any of them runs. Fatal outcomes go through
 * finishApplication, which shows a shutdown dialog. The context is cast to Activity,
 * SdeCntlActivity or SdeCntlTopActivity on most paths.
 */
package com.zenlabex.jp.sbrowser4android.remote;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLaunchMonitor;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlActivity;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlTopActivity;
import com.zenlabex.jp.sbrowser4android.service.SdeObserveService;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiSharedData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 遠隔管理用アプリ（エージェント）
 */
public class SdeRemoteManagerAgent {

    /**
     * Tag for every log call in this class, taken from the runtime class's simple name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Kept for the agent's whole life. Later code casts it to Activity, SdeCntlActivity or
     * SdeCntlTopActivity, so those paths throw ClassCastException for any other Context.
     */
    private Context mContext = null;
    /**
     * Owns the dialogs, which are looked up by tag strings ("version_check", "activate",
     * "finish"). Each getDialog(tag).dismiss() here relies on the same tag having been used when
     * the dialog was shown.
     */
    private SdeRemoteManagerDialogManager mDialog = null;
    /**
     * Last GetVersion reply, set in the version-check callback, and null when the reply could not
     * be parsed. The is-update checks, getErrorMessage and the download URIs dereference it
     * without null checks.
     */
    private SdeRemoteManagerEntity mVersionEntity = null;
    /**
     * Compares the server's content list with the locally stored offline contents, both to decide
     * whether an update is needed and to split it into downloads and deletions.
     */
    private SdeRemoteOfflineVersionManager mContentMgr = null;

    public static final int REQUEST_STORAGE  = 301;
    /**
     * Prefix for numeric status codes in showErrorDialog. ERR_CODE below is the prefix for the
     * server's errCd in getErrorMessage.
     */
    private final String ERROR_CODE = "ErrorCode:";
    private final String ERR_CODE = "ErrCode:";
    /**
     * 60 × 60 × 24 × 5 = 432000 seconds. It is compared with the difference of two Unix times in
     * seconds, so both sides use the same unit.
     */
    private final static int ACTIVATE_ENABLE_PERIOD = (60/*sec*/ * 60/*min*/ * 24/*hor*/ * 5/*days*/); //5日

    /**
     * Builds the dialog manager and the offline version manager on the same context. Nothing
     * touches the network until a sequence method runs.
     */
    public SdeRemoteManagerAgent(Context mContext) {
        SdeCmnLogTrace.d(TAG, "SdeMdmAgent#IN");
        this.mContext = mContext;
        mDialog = new SdeRemoteManagerDialogManager(mContext);
        mContentMgr = new SdeRemoteOfflineVersionManager(mContext);
        SdeCmnLogTrace.d(TAG, "SdeMdmAgent#OUT");
    }
    /*
     * 外部から呼ばれるシーケンシァルメソッド
     */
    public void startRemoteManageSequence() {
        //バージョンチェック
        versionupCheck();
    }

    /*
     * バージョンチェック
     */
    private void versionupCheck() {
        SdeCmnLogTrace.d(TAG, "versionupCheck#IN");

        try {
            // Any exception in this block, including this cast or a profile load failure, is
            // caught below and only logged, so the sequence ends silently.
            SdeCntlActivity activity = (SdeCntlActivity) mContext;
            // The profile must be loaded before its parser is read in the launch check on the next
            // lines.
            activity.initializeSecurityProfile();
            SdeCmnLaunchMonitor launchMonitor = new SdeCmnLaunchMonitor(mContext);
            // The launch monitor receives the profile's USB debug mode, removable storage monitor
            // setting and essential process name. If it refuses, the method returns before the
            // block list is wiped and before the update flag is raised.
            if (!launchMonitor.isEnableLaunch(
                    activity.getmSecurityProfileParser().getUsb_debug_mode(),
                    activity.getmSecurityProfileParser().getRemovable_storage_monitor(),
                    activity.getmSecurityProfileParser().getEssential_process_name())) {
                return;
            }
            //ブロックリストを削除して更新フラグを立てる
            SharedPreferences pref_for_list;
            // The "blockList" preferences are private to the app. clear().commit() writes
            // synchronously, so the wipe is on disk before setUpdateFlag runs.
            pref_for_list = mContext.getSharedPreferences("blockList", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor_for_list = pref_for_list.edit();
            editor_for_list.clear().commit();
            SdeObserveService.setUpdateFlag();
        } catch(Exception e) {
            // Only the message is logged. No shutdown dialog appears, so the caller's screen stays
            // as it was.
            SdeCmnLogTrace.e(TAG, e.getMessage());
        }
        SdeCmnLogTrace.d(TAG, "versionupCheck#OUT");
    }



    /*
     * バージョンチェック
     */
    private boolean challengeApplicationActivate(String deviceId, final String activateKey, String mailAddress) {
        // Sends a GetVersion request and handles the reply asynchronously. The boolean returned is
        // true once the task is started; it is not the outcome of the check. A non-null
        // activateKey makes the request an activation, adding the key and mail address.
        SdeCmnLogTrace.d(TAG, "runVersionCheck#IN");

        // The callback's onPreExecute shows the progress dialog. onPostExecute receives the
        // response body, or null, and does all the branching below. onCancelled only closes the
        // dialog.
        SdeRemoteManagerAsyncTask task = new SdeRemoteManagerAsyncTask(new SdeRemoteManagerAsyncTask.SdeMdmAsyncCallback() {

            @Override
            public void onPreExecute() {
                SdeCmnLogTrace.d(TAG, "onPreExecute#IN");
                // Registers the progress dialog under "version_check". The dismiss calls in all
                // three callbacks find it by that tag.
                mDialog.showProgressDialog(null, mContext.getResources().getString(R.string.d001_message), "version_check");
                SdeCmnLogTrace.d(TAG, "onPreExecute#OUT");
            }

            @Override
            public void onCancelled() {
                SdeCmnLogTrace.d(TAG, "onCancelled#IN");
                // On cancellation only the progress dialog closes. No error or shutdown dialog
                // follows.
                mDialog.getDialog("version_check").dismiss();
                SdeCmnLogTrace.d(TAG, "onCancelled#OUT");
            }

            @Override
            public void onPostExecute(ByteArrayOutputStream byteOutputStream) {
                SdeCmnLogTrace.d(TAG, "onPostExecute#IN");
                //ダイアログを閉じた後、ソフトウェアキーボードを隠す
                mDialog.getDialog("version_check").setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        final View caller = ((Activity)mContext).getWindow().getDecorView();
                        // Posting to the decor view defers the hide until the current dismissal
                        // has been processed on the UI thread, then uses the decor view's window
                        // token.
                        caller.post(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager manager = (InputMethodManager) caller.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                // HIDE_NOT_ALWAYS does not hide a keyboard that was shown with a
                                // forced request.
                                manager.hideSoftInputFromWindow(caller.getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        });
                    }
                });
                mDialog.getDialog("version_check").dismiss();
                if (byteOutputStream != null) {
                    // ByteArrayOutputStream.toString decodes the bytes with the platform default
                    // charset.
                    String jsonStr = byteOutputStream.toString();
                    // A null entity means the body was not the expected JSON. It is treated as
                    // "server unreachable", and start-up falls back to the offline activation
                    // window checked next.
                    mVersionEntity = convertJsonToEntiry(jsonStr);
                    if(mVersionEntity == null) {
                        //管理サーバーに接続できない場合にアクティベーション間隔が5日以内か確認
                        String targetFileName = mContext.getFilesDir().getParent()
                                + File.separatorChar + "files" + File.separatorChar
                                + "indelible"
                                + File.separatorChar + "act.pref";
                        File targetFile = new File(targetFileName);
                        if (targetFile.exists()) {
                            SdeRemoteManagerFileManager manager = new SdeRemoteManagerFileManager(mContext);
                            // readFile takes a path relative to the files directory. Stripping
                            // that prefix leaves "/indelible/act.pref", the same form getUUID
                            // passes for uuid.pref.
                            String activationUnixtimeString = manager.readFile(targetFileName.replace(mContext.getFilesDir().getParent()
                                    + File.separatorChar + "files", ""));
                            // The file must hold the decimal text written by saveActivateTime.
                            // parseDouble throws on anything else, and nothing in this callback
                            // catches it.
                            Double activateUnixtime = Double.parseDouble(activationUnixtimeString);
                            // Example: saved 1000.0 and now 400000.0 gives 399000, which is below
                            // 432000, so the widget opens. Now 433001.0 gives 432001, so the
                            // offline-period error is shown instead. When the file is missing, the
                            // "never activated offline" error is shown.
                            if (getCurrentUnixTime()-activateUnixtime < ACTIVATE_ENABLE_PERIOD) {
                                //5日以内にアクティベーション済みのため、ウィジェット表示する
                                SdeCntlTopActivity activity = (SdeCntlTopActivity) mContext;
                                Intent intent = activity.getIntent();
                                String action = intent.getAction();
                                String url = activity.getmSecurityProfileParser().getInit_url();
                                // A VIEW intent carrying a data URI overrides the profile's
                                // initial URL. Otherwise the profile's init_url is loaded. This
                                // repeats the logic in browseStart.
                                if (Intent.ACTION_VIEW.equals(action)) {
                                    Uri uri = intent.getData();
                                    if (uri != null) {
                                        url = uri.toString();
                                    }
                                }
                                activity.initializeWidget("defalt_widget"
                                        , url
                                        , null);

                                SdeCmnLogTrace.d(TAG, "onPostExecute#OUT");
                                return;
                            } else {
                                //5日間を越えてしまったのでメッセージ表示して終了
                                finishApplication(
                                        R.string.error_period_offline
                                        ,R.string.error_msg_cert);
                                // The resource IDs are boxed to Integer and resolved to strings
                                // inside finishApplication; the second ID becomes the dialog
                                // title.
                                return;
                            }
                        } else {
                            //アクティベーション履歴が存在しないので終了する
                            finishApplication(
                                    R.string.error_activate_offline
                                    ,R.string.error_msg_cert);
                            return;
                        }
                    }

                    // Computed before branching. It is "" for every errCd starting with "0" except
                    // "050", so "000" and "020" both yield an empty message.
                    String msg = getErrorMessage();
                    // "020" must be tested first. Its message is empty, so it would otherwise fall
                    // into the normal path below. Here it opens the activation dialog instead of
                    // exiting.
                    if (mVersionEntity.getErrCode().equals("020")) {
                        // 未登録アプリ
                        showActivateDialog();
                        return;
                    } else if (!msg.equals("")) {
                        // "210" has a non-empty message. After the user acknowledges it, the
                        // activation dialog opens instead of the app ending. Any other non-empty
                        // message ends the app.
                        if (mVersionEntity.getErrCode().equals("210")) {
                            //トークン失効
                            mDialog.showMessageDialog(msg, new SdeRemoteManagerDialogManager.SdeMdmDialogCallback() {
                                @Override
                                public void onSuccess() {
                                    showActivateDialog();
                                }
                            });
                        } else {
                            // バージョン取得時エラー
                            finishApplication(msg);
                        }
                        return;
                    } else {
                        // Only errCd "000" refreshes the stored activation time. Other codes
                        // starting with "0" continue normally but leave the offline window
                        // unchanged.
                        if (mVersionEntity.getErrCode().equals("000")) {
                            //正常応答時のみunixtimeを保存する
                            saveActivateTime(getCurrentUnixTime());
                        }
                        // Stores the reply's token for the GET_VERSION slot. The download requests
                        // in this class read the token from mVersionEntity directly.
                        SdeUiSharedData.setToken(mContext, SdeUiSharedData.TOKEN_PARAMS.GET_VERSION, mVersionEntity.getToken());

                        // A non-null key means the request came from the activation dialog. The
                        // user first acknowledges the d004 message, then the same precedence
                        // applies as below: APK, then profile, then contents, then browsing.
                        if (activateKey != null) {
                            mDialog.showMessageDialog(
                                    mContext.getResources().getString(R.string.d004_message)
                                    , new SdeRemoteManagerDialogManager.SdeMdmDialogCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // Only one update runs per pass. Example: appVer newer
                                            // and profileVer different gives only the APK update,
                                            // because the checks are chained with else-if.
                                            if (isUpdateApplication()) {
                                                updateApplication();
                                            } else if (isUpdateSecurityProfile()) {
                                                updateSecurityProfile(new SdeRemoteManagerDialogManager.SdeMdmDialogCallback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        //ブロックリストを削除して更新フラグを立てる
                                                        SharedPreferences pref_for_list;
                                                        pref_for_list = mContext.getSharedPreferences("blockList",  Context.MODE_PRIVATE);
                                                        SharedPreferences.Editor editor_for_list = pref_for_list.edit();
                                                        editor_for_list.clear().commit();
                                                        SdeObserveService.setUpdateFlag();
                                                        mDialog.showShutdownDialogNotError("finish",
                                                                mContext.getResources().getString(R.string.d005_message_profile_complate)
                                                                , mContext.getResources().getString(R.string.d005_message_profile_title));
                                                    }
                                                });
                                            } else if (isUpdateContents()) {
                                                updateContents();
                                            } else {
                                                browseStart();
                                            }
                                        }
                                    }, mContext.getResources().getString(R.string.msg_cert));
                        } else if (isUpdateApplication()) {
                            // Plain start-up check without an activation key. The precedence is
                            // the same as above, without the confirmation dialog.
                            updateApplication();
                        } else if (isUpdateSecurityProfile()) {
                            updateSecurityProfile(new SdeRemoteManagerDialogManager.SdeMdmDialogCallback() {
                                @Override
                                public void onSuccess() {
                                    if (isUpdateContents()) {
                                        updateContents();
                                    }
                                }
                            });
                        } else if (isUpdateContents()) {
                            updateContents();
                        } else {
                            // Nothing to update, so the widget opens with the same URL choice as
                            // browseStart.
                            SdeCntlTopActivity activity = (SdeCntlTopActivity) mContext;
                            Intent intent = activity.getIntent();
                            String action = intent.getAction();
                            String url = activity.getmSecurityProfileParser().getInit_url();
                            if (Intent.ACTION_VIEW.equals(action)) {
                                Uri uri = intent.getData();
                                if (uri != null) {
                                    url = uri.toString();
                                }
                            }
                            activity.initializeWidget("defalt_widget"
                                    , url
                                    , null);
                        }
                    }

                    SdeCmnLogTrace.d(TAG, "onPostExecute#OUT");
                }
            }
        });

        // The request string is built synchronously here. The reply is handled later on the
        // callback, so this method returns before mVersionEntity is set.
        task.execute(getVersionCheckUri(mContext, deviceId, activateKey, mailAddress));

        SdeCmnLogTrace.d(TAG, "runVersionCheck#OUT");
        // Reports only that the task was started.
        return true;
    }

    /*
     * APKアップデート
     */
    private void update(Uri uri) {
        SdeCmnLogTrace.d(TAG, "runApplicationUpdate#IN");

        // A VIEW intent with the APK MIME type hands the file to the system package installer.
        Intent update = new Intent(Intent.ACTION_VIEW);
        // From API 29 the URI passed in, from copyPublicDirectoryApk, is used as is. Below that
        // the argument is replaced by a FileProvider content URI for .SecureBrowser/update.apk
        // under the external storage root.
        if (Build.VERSION.SDK_INT >= 29) {
            update.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            // The authority built below is the package name plus
            // ".SdeDownloadFileContentProvider", so a provider with exactly that authority must be
            // declared in the manifest or getUriForFile throws.
            String localPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separatorChar + ".SecureBrowser"
                    + File.separatorChar + "update.apk";
            uri = FileProvider.getUriForFile(mContext
                    , mContext.getPackageName() + ".SdeDownloadFileContentProvider"
                    , new File(localPath) );
            update.setDataAndType(uri, "application/vnd.android.package-archive");
        }

        // API 21 and lower also grant write access to the installer. Newer versions grant read
        // only. Both need NEW_TASK and read access for the content URI.
        if (Build.VERSION.SDK_INT <= 21) {
            update.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            update.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Throws ActivityNotFoundException if no activity handles the intent. Nothing here catches
        // it.
        mContext.startActivity(update);

        SdeCmnLogTrace.d(TAG, "runApplicationUpdate#OUT");
    }

    /*
     * セキュリティプロファイルダウンロード
     */
    private void updateSecurityProfile(final SdeRemoteManagerDialogManager.SdeMdmDialogCallback callback) {
        SdeCmnLogTrace.d(TAG, "downloadSecurityProfile#IN");
        // The download starts only after the user confirms this message dialog, inside its
        // onSuccess callback.
        mDialog.showMessageDialog(
                mContext.getResources().getString(R.string.d005_message_profile)
                , new SdeRemoteManagerDialogManager.SdeMdmDialogCallback() {
                    @Override
                    public void onSuccess() {

                        // Mode "1" without the ext parameter. The token comes from mVersionEntity,
                        // so a successful version reply must already be stored.
                        String requestUri = getVersionupFileDownloadUri(
                                mContext
                                ,"1"
                                , mVersionEntity.getToken());

                        SdeRemoteManagerAsyncTask task = new SdeRemoteManagerAsyncTask(new SdeRemoteManagerAsyncTask.SdeMdmAsyncCallback() {
                            @Override
                            public void onPreExecute() {
                                SdeCmnLogTrace.d(TAG, "onPreExecute#IN");
                                mDialog.showProgressDialog(null
                                        , mContext.getResources().getString(R.string.d001_message)
                                        ,"version_check");
                                SdeCmnLogTrace.d(TAG, "onPreExecute#OUT");
                            }

                            @Override
                            public void onCancelled() {
                                SdeCmnLogTrace.d(TAG, "onCancelled#IN");
                                mDialog.getDialog("version_check").dismiss();
                                SdeCmnLogTrace.d(TAG, "onCancelled#OUT");
                            }

                            @Override
                            public void onPostExecute(ByteArrayOutputStream byteOutputStream) {
                                SdeCmnLogTrace.d(TAG, "onPostExecute#IN");
                                // A null body means the download failed, and the app ends with the
                                // server-connection error.
                                if(byteOutputStream == null) {
                                    finishApplication(R.string.error_msg_server_connect);
                                } else {
                                    try {
                                        // A body that parses as an integer is taken as a status
                                        // code and routed to showErrorDialog. Example: body "404"
                                        // ends the app with "Page Not Found.". Binary ZIP bytes
                                        // make parseInt throw, and the catch block treats the body
                                        // as the profile.
                                        int errorCode = Integer.parseInt(byteOutputStream.toString());
                                        showErrorDialog(errorCode);
                                    } catch (Exception e) {
                                        // The NumberFormatException is logged. From here on the
                                        // body is the ZIP payload.
                                        SdeCmnLogTrace.e(TAG, e.getMessage());
                                        //受け取ったZIPファイルをSecurityProfile.zipとして保存し、インデリブル領域にコピー
                                        SdeRemoteManagerFileManager manager = new SdeRemoteManagerFileManager(mContext);
                                        String targetFileName = "SecurityProfile.zip";
                                        // Writes the bytes as SecurityProfile.zip, then copies it
                                        // into the indelible area.
                                        manager.putFile(byteOutputStream, targetFileName);
                                        manager.copyIndelibleDirectory(targetFileName);
                                        //セキュリティプロファイルを再読み込み
                                        SdeCntlActivity activity = (SdeCntlActivity) mContext;
                                        try {
                                            // Reloads the profile so the parser sees the new
                                            // version. A failure is logged and the flow continues
                                            // to the completion dialog.
                                            activity.initializeSecurityProfile();
                                        } catch (Exception ex) {
                                            SdeCmnLogTrace.e(TAG, ex.getMessage());
                                        }
                                        mDialog.getDialog("version_check").dismiss();
                                        // Reads errCd from the earlier version reply, not from
                                        // this download, so it only repeats the version check's
                                        // result.
                                        String msg = getErrorMessage();
                                        if (msg.equals("")) {
                                            //プロファイル更新完了後、終了ダイアログを表示
                                            mContext.getSharedPreferences("blockList",Context.MODE_PRIVATE)
                                                    .edit().clear().commit();
                                            //ファイル更新でアップデートフラグ発動
                                            SdeObserveService.setUpdateFlag();
                                            // Clears the block list and raises the update flag, as
                                            // versionupCheck does, then shows the non-error
                                            // shutdown dialog with the profile-complete text.
                                            mDialog.showShutdownDialogNotError("finish",
                                                    mContext.getResources().getString(R.string.d005_message_profile_complate)
                                                    , mContext.getResources().getString(R.string.d005_message_profile_title));
                                        } else {
                                            finishApplication(msg);
                                        }
                                        SdeCmnLogTrace.d(TAG, "onPostExecute#OUT");
                                    }
                                }
                            }
                        });
                        task.execute(requestUri);
                    }
                }, mContext.getResources().getString(R.string.d005_message_profile_title));

        SdeCmnLogTrace.d(TAG, "downloadSecurityProfile#OUT");
        return;
    }

    /*
     * APKダウンロード
     */
    private void updateApplication() {
        SdeCmnLogTrace.d(TAG, "downloadApplication#IN");
        mDialog.showMessageDialog(
                mContext.getResources().getString(R.string.d005_message_apk)
                , new SdeRemoteManagerDialogManager.SdeMdmDialogCallback() {
                    @Override
                    public void onSuccess() {
                        SdeCmnLogTrace.d(TAG, "onSuccess#IN");
                        // Mode "0", which getVersionupFileDownloadUri extends with ext=apk. The
                        // token again comes from the stored version reply.
                        String requestUri = getVersionupFileDownloadUri(
                                mContext
                                ,"0"
                                , mVersionEntity.getToken());

                        SdeRemoteManagerAsyncTask task = new SdeRemoteManagerAsyncTask(new SdeRemoteManagerAsyncTask.SdeMdmAsyncCallback() {
                            @Override
                            public void onPreExecute() {
                                SdeCmnLogTrace.d(TAG, "onPreExecute#IN");
                                mDialog.showProgressDialog(null
                                        , mContext.getResources().getString(R.string.d001_message)
                                        ,"version_check");
                                SdeCmnLogTrace.d(TAG, "onPreExecute#OUT");
                            }

                            @Override
                            public void onCancelled() {
                                SdeCmnLogTrace.d(TAG, "onCancelled#IN");
                                mDialog.getDialog("version_check").dismiss();
                                SdeCmnLogTrace.d(TAG, "onCancelled#OUT");
                            }

                            @Override
                            public void onPostExecute(ByteArrayOutputStream byteOutputStream) {
                                SdeCmnLogTrace.d(TAG, "onPostExecute#IN");
                                if(byteOutputStream == null) {
                                    finishApplication(R.string.error_msg_server_connect);
                                } else {
                                    try {
                                        // Same integer test as the profile download. A numeric
                                        // body is a status code; anything else is the APK bytes.
                                        int errorCode = Integer.parseInt(byteOutputStream.toString());
                                        showErrorDialog(errorCode);
                                    } catch (Exception e) {
                                        SdeCmnLogTrace.e(TAG, e.getMessage());
                                        //受け取ったAPKをupdate.apkとして保存し、公開ディレクトリにコピー
                                        SdeRemoteManagerFileManager manager = new SdeRemoteManagerFileManager(mContext);
                                        String targetFileName = "update.apk";
                                        manager.putFile(byteOutputStream, targetFileName);
                                        // The returned URI is used by update() only on API 29 and
                                        // above. Older versions build their own FileProvider URI.
                                        Uri uri = manager.copyPublicDirectoryApk();
                                        mDialog.getDialog("version_check").dismiss();
                                        String msg = getErrorMessage();
                                        if (msg.equals("")) {
                                            // Starts the installer, then finishes the top
                                            // activity. The context must therefore be an
                                            // SdeCntlTopActivity here.
                                            update(uri);
                                            ((SdeCntlTopActivity)mContext).finish();
                                        } else {
                                            finishApplication(msg);
                                        }
                                        SdeCmnLogTrace.d(TAG, "onPostExecute#OUT");
                                    }
                                }
                            }
                        });
                        task.execute(requestUri);
                        SdeCmnLogTrace.d(TAG, "onSuccess#OUT");
                    }
                }, mContext.getResources().getString(R.string.d005_message_apk_title));
        SdeCmnLogTrace.d(TAG, "downloadApplication#OUT");
    }

    /*
     * コンテンツファイルダウンロード
     */
    private void updateContents() {
        SdeCmnLogTrace.d(TAG, "updateContents#IN");
        mDialog.showMessageDialog(
                mContext.getResources().getString(R.string.d005_message_contents)
                , new SdeRemoteManagerDialogManager.SdeMdmDialogCallback() {
                    @Override
                    public void onSuccess() {
                        SdeCmnLogTrace.d(TAG, "onSuccess#IN");
                        // first holds the contents to download and second the contents to delete,
                        // both derived from the server list in the stored version reply.
                        Pair<List<SdeRemoteManagerEntity.Content>, List<SdeRemoteManagerEntity.Content>> updateAndDeleteContents =
                                mContentMgr.compareVersion(mVersionEntity.getContents());
                        // Declared final so the anonymous callback can use it after the download
                        // task finishes.
                        final List<SdeRemoteManagerEntity.Content> delContents = updateAndDeleteContents.second;
                        // The upgrade task receives the stored token as its last constructor
                        // argument. It reports a status code through onCancelled, or a Boolean per
                        // content through onPostExecute.
                        SdeRemoteManagerContentsUpgradeTask task = new SdeRemoteManagerContentsUpgradeTask(mContext, new SdeRemoteManagerContentsUpgradeTask.SdeContentsAsyncCallback() {
                            @Override
                            public void onPreExecute() {
                                SdeCmnLogTrace.d(TAG, "onPreExecute#IN");
                                mDialog.showProgressDialog(null
                                        , mContext.getResources().getString(R.string.d001_message)
                                        ,"version_check");
                                SdeCmnLogTrace.d(TAG, "onPreExecute#OUT");
                            }

                            @Override
                            public void onCancelled(int statusCode) {
                                // A cancellation carries a status code, which showErrorDialog
                                // turns into a shutdown dialog.
                                SdeCmnLogTrace.d(TAG, "onCancelled#IN");
                                mDialog.getDialog("version_check").dismiss();
                                showErrorDialog(statusCode);
                                SdeCmnLogTrace.d(TAG, "onCancelled#OUT");
                            }

                            @Override
                            public void onPostExecute(Boolean[] result) {
                                SdeCmnLogTrace.d(TAG, "onPostExecute#IN");
                                //削除対象コンテンツの削除
                                for( SdeRemoteManagerEntity.Content delContent : delContents ) {
                                    // Deletions run after the downloads finish, whatever the
                                    // download results were.
                                    SdeRemoteOfflineVersionManager.deleteContents(mContext, delContent);
                                }
                                mDialog.getDialog("version_check").dismiss();

                                //コンテンツアップロード(ダウンロード)結果表示 start
                                int successCnt = 0;
                                // One Boolean per requested content. Each element must be
                                // non-null, because unboxing a null throws.
                                for (Boolean r : result) {
                                    if(r) successCnt++;
                                }
                                // Example: three downloads with two successes and one deletion
                                // fills the format with 2 and 1 and shows the completion text.
                                // Zero successes and zero deletions show the contents error. Both
                                // dialogs lead to browseStart.
                                if(successCnt > 0 || delContents.size() > 0) {
                                    // Locale.JAPAN fixes how the counts are formatted, independent
                                    // of the device locale.
                                    String addtionalMsg = String.format(Locale.JAPAN
                                            ,mContext.getResources().getString(R.string.msg_update_offlinecontents)
                                            , successCnt, delContents.size());
                                    mDialog.showMessageDialog(
                                            mContext.getResources().getString(R.string.d005_message_contents_complete)+addtionalMsg
                                            , new SdeRemoteManagerDialogManager.SdeMdmDialogCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    browseStart();
                                                }
                                            }, mContext.getResources().getString(R.string.d005_message_apk_title));
                                } else {
                                    mDialog.showMessageDialog(
                                            mContext.getResources().getString(R.string.d005_message_contents_err)
                                            , new SdeRemoteManagerDialogManager.SdeMdmDialogCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    browseStart();
                                                }
                                            }, mContext.getResources().getString(R.string.d005_message_contents_title));
                                }
                                //コンテンツアップロード(ダウンロード)結果表示 end
                                SdeCmnLogTrace.d(TAG, "onPostExecute#OUT");
                            }
                        }, mVersionEntity.getToken());
                        // Passing a zero-length array lets toArray allocate one of the right size.
                        task.execute(updateAndDeleteContents.first.
                                toArray(new SdeRemoteManagerEntity.Content[0]));
                        SdeCmnLogTrace.d(TAG, "onSuccess#OUT");
                    }
                }, mContext.getResources().getString(R.string.d005_message_contents_title));
        SdeCmnLogTrace.d(TAG, "updateContents#OUT");
    }

    private boolean isUpdateApplication() {
        SdeCmnLogTrace.d(TAG, "isUpdateApplication#IN");

        try{
            // Compares the installed versionCode with the server's appVer as integers. A bad cast,
            // a missing package or a non-numeric appVer is caught and yields false.
            SdeCntlActivity activity = (SdeCntlActivity) mContext;
            PackageManager pm = activity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            int nowAppVer = pi.versionCode;
            int newAppVer = Integer.parseInt(mVersionEntity.getAppVer());
            // Example: installed 12 and server "13" gives true. Server "12" gives false, and so
            // does any reply whose status is "fail".
            if(!isResponseError() && newAppVer > nowAppVer) {
                return true;
            }

        }catch(Exception e){
            SdeCmnLogTrace.e(TAG, e.getMessage());
        }
        SdeCmnLogTrace.d(TAG, "isUpdateApplication#OUT");
        return false;
    }

    private boolean isUpdateSecurityProfile() {
        SdeCmnLogTrace.d(TAG, "isUpdateSecurityProfile#IN");
        boolean isExecUpdate = false;
        SdeCntlActivity activity = (SdeCntlActivity) mContext;
        // Compares plain strings, so any difference triggers an update, downgrades included.
        // nowProfileVer must be non-null, and no exception is caught here.
        String nowProfileVer = activity.getmSecurityProfileParser().getSecurityProfileVersion();
        String newProfileVer = mVersionEntity.getProfileVer();
        // TextUtils.isEmpty is true for null or "", so a reply without a usable profile version
        // never triggers a profile update.
        if(!isResponseError() && !TextUtils.isEmpty(newProfileVer) && !nowProfileVer.equals(newProfileVer)) {
            isExecUpdate = true;
            SdeCmnLogTrace.d(TAG, "isUpdateSecurityProfile(true)#OUT");
            return isExecUpdate;
        } else {
            SdeCmnLogTrace.d(TAG, "isUpdateSecurityProfile(false)#OUT");
            return isExecUpdate;
        }
    }

    private boolean isUpdateContents() {
        SdeCmnLogTrace.d(TAG, "isUpdateContents#IN");

        try {
            // The decision belongs entirely to the content manager. Any exception counts as "no
            // update needed".
            return mContentMgr.needUpdate(mVersionEntity.getContents());
        } catch (Exception e) {
            SdeCmnLogTrace.e(TAG, e.getMessage());
        }
        SdeCmnLogTrace.d(TAG, "isUpdateContents#OUT");
        return false;
    }

   /*
    * resultノードのステータスがfailの場合エラーと判断する
    */
    private boolean isResponseError() {
        SdeCmnLogTrace.d(TAG, "isResponseError#IN");
        boolean isError = false;
        // Only the exact, case-sensitive status "fail" counts as an error. convertJsonToEntiry
        // always sets status from a required key, so it is non-null for parsed replies.
        if(mVersionEntity.getStatus().equals("fail")) {
            isError = true;
            SdeCmnLogTrace.d(TAG, "isResponseError(true)#OUT");
            return isError;
        } else {
            SdeCmnLogTrace.d(TAG, "isResponseError(false)#OUT");
            return isError;
        }
    }

    /**
     * サーバーレスポンスからアクティベーションが完了しているか否かの判定
     * @return boolean
     */
    private boolean isRegistered() {
        SdeCmnLogTrace.d(TAG, "isRegistered#IN");
        //未登録アプリ
        if (mVersionEntity.getErrCode().equals("020")) {
            SdeCmnLogTrace.d(TAG, "isRegistered(false)#OUT");
            return false;
        }

        //トークン失効
        if (mVersionEntity.getErrCode().equals("210")) {
            SdeCmnLogTrace.d(TAG, "isRegistered(false)#OUT");
            return false;
        }
        SdeCmnLogTrace.d(TAG, "isRegistered(true)#OUT");
        return true;
    }

    /*
     * エラーダイアログ表示
     */
    private void showErrorDialog(int statusCode) {
        // Builds "<connection error text>\nErrorCode:<code>\n<detail>". Example: 403 gives
        // "...\nErrorCode:403\nForbidden.".
        SdeCmnLogTrace.d(TAG, "showErrorDialog#IN");
        String errorMsg = mContext.getResources().getString(R.string.result_msg_connectin_server_error);

        // Only 404, 405 and 403 get fixed English details. Every other code gets the localized
        // unknown-error text.
        if(statusCode == 404) {
            errorMsg += "\n" + ERROR_CODE + statusCode + "\nPage Not Found.";

        } else if(statusCode == 405) {
            errorMsg += "\n" + ERROR_CODE + statusCode + "\nUnknown Host.";

        } else if(statusCode == 403) {
            errorMsg += "\n" + ERROR_CODE + statusCode + "\nForbidden.";

        } else {
            errorMsg += "\n" + ERROR_CODE + statusCode + "\n" + mContext.getResources().getString(R.string.unknown_error);
        }
        SdeCmnLogTrace.d(TAG, "showErrorDialog#OUT");
        // Each status code ends the app through the shutdown dialog, with no title.
        finishApplication(errorMsg);
    }

    /*
     * アクティベーションダイアログ表示
     */
    private void showActivateDialog(){
        SdeCmnLogTrace.d(TAG, "showActivateDialog#IN");
        // Shows the key-and-mail dialog tagged "activate". OK starts a new version check carrying
        // the key. Cancel ends the app with the d004 error text under the error_msg_cert title.
        mDialog.showActivationDialog("activate"
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.getDialog("activate").dismiss();
                        // The text is read after dismissal. The dialog manager still holds the
                        // edit text views, so their contents remain readable.
                        String activateKey = mDialog.getActivateEditText().getText().toString();
                        // Creates and stores a UUID on first use, so later activations send the
                        // same device ID.
                        String deviceId = getUUID();
                        String mail = mDialog.getMailAddresseEditText().getText().toString();
                        // Re-enters the version check. With a non-null key the request carries
                        // osName, activateKey and mail.
                        challengeApplicationActivate(deviceId, activateKey, mail);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.getDialog("activate").dismiss();
                        finishApplication(R.string.d004_message_err, R.string.error_msg_cert);
                    }
                });

        SdeCmnLogTrace.d(TAG, "showActivateDialog#OUT");
        return;
    }

    private void showAuthDialog() {
        // Shows the login dialog tagged "auth". The cancel button ends the app with the d004 error
        // text under the error_msg_cert title.
        SdeCmnLogTrace.d(TAG, "showAuthDialog#IN");
        mDialog.showAuthDialog("auth"
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.getDialog("auth").dismiss();
                        String user = mDialog.getUserIdEditText().getText().toString();
                        String pass = mDialog.getPasswordEditText().getText().toString();
                        String device = getUUID();

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialog.getDialog("auth").dismiss();
                        finishApplication(mContext.getResources().getString(R.string.d004_message_err), R.string.error_msg_cert);
                    }
                });
        SdeCmnLogTrace.d(TAG, "showAuthDialog#OUT");
    }
    /*
     * 以下ヘルパーメソッド
     */
    /*
     * バージョンチェックUri作成メソッド
     */
    private String getVersionCheckUri(Context context, String deviceId, String key, String mail) {
        SdeCmnLogTrace.d(TAG, "getVersionCheckUri#IN");
        // The authority string carries a path prefix, so the built URI places it before
        // /GetVersion. appendQueryParameter percent-encodes each value.
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .encodedAuthority("appserver.example/RemoteManage")
                .path("/GetVersion")
                .appendQueryParameter("deviceId", deviceId);
        // Example: a plain check sends only deviceId. An activation adds osName=Android plus the
        // trimmed key and mail, so mail must be non-null whenever key is.
        if(key != null) {
            SdeCmnLogTrace.d(TAG, "getVersionCheckUri#activateKey#notNull");
            uriBuilder.appendQueryParameter("osName", "Android")
                    .appendQueryParameter("activateKey", key.trim())
                    .appendQueryParameter("mail", mail.trim());
        }
        SdeCmnLogTrace.d(TAG, "getVersionCheckUri#OUT");
        return ((Uri)uriBuilder.build()).toString();
    }

    /*
     * ファイルダウンロードUri作成メソッド
     */
    private String getVersionupFileDownloadUri(Context context, String type, String token) {
        SdeCmnLogTrace.d(TAG, "getVersionupFileDownloadUri#IN");
        // Query order is mode, then ext=apk only for mode "0", then token. For example mode "1"
        // gives GetFile?mode=1&token=<token>.
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("https")
                .encodedAuthority("appserver.example/RemoteManage")
                .path("/GetFile")
                .appendQueryParameter("mode", type);
        if(type.equals("0")) {
            uriBuilder.appendQueryParameter("ext", "apk");
        }
        uriBuilder.appendQueryParameter("token", token);
        SdeCmnLogTrace.d(TAG, "getVersionupFileDownloadUri#OUT");
        return ((Uri)uriBuilder.build()).toString();
    }

    /*
     * 端末識別用UUIDを取得（未保存の場合は生成して保存）
     */
    private String getUUID() {
        SdeCmnLogTrace.d(TAG, "getDeviceId#IN");
        // Reads uuid.pref from the indelible directory, relative to the files directory. A null or
        // empty result counts as "no ID yet".
        String result = "";
        SdeRemoteManagerFileManager manager = new SdeRemoteManagerFileManager(mContext);
        result = manager.readFile(File.separatorChar + "indelible"
                + File.separatorChar + "uuid.pref");
        if(result == null || result.equals("")) {
            // A random, type 4 UUID. The generated value is returned even if saving it fails, so
            // the next call would generate a different one.
            result = UUID.randomUUID().toString();
            try {
                saveUuid(result);
            } catch (IOException e) {
                SdeCmnLogTrace.e(TAG, e.getMessage());
                finishApplication(
                        mContext.getResources().getString(R.string.msg_update_offlinecontents)
                );
            }
        }
        SdeCmnLogTrace.d(TAG, "getDeviceId#OUT");
        return result;
    }

    /*
     * エラーメッセージ生成メソッド
     */
    private String getErrorMessage() {
        SdeCmnLogTrace.d(TAG, "getErrorMessage#IN");
        // Maps the server errCd to "ErrCode:<code>\n<text>". Example: "201" gives "ErrCode:201\n"
        // followed by the file-missing text. "210" reuses the same text as "202".
        String errorMessage = "";
        // 200:入力パラメータチェック、接続エラー
        if(mVersionEntity.getErrCode().equals("200")) {
            String detailErrorMessage = mContext.getResources().getString(R.string.param_or_connect_error);
            errorMessage += ERR_CODE + mVersionEntity.getErrCode() + "\n"
                    + detailErrorMessage;
        }
        // 201:配布対象ファイルが存在しない
        else if(mVersionEntity.getErrCode().equals("201")) {
            String detailErrorMessage = mContext.getResources().getString(R.string.current_version_file_not_exists_error);
            errorMessage += ERR_CODE  + mVersionEntity.getErrCode() + "\n"
                        + detailErrorMessage;
        }
        // 202:文字列チェックエラー
        else if(mVersionEntity.getErrCode().equals("202")) {
            String detailErrorMessage = mContext.getResources().getString(R.string.string_validate_error);
            errorMessage += ERR_CODE + mVersionEntity.getErrCode() + "\n"
                        + detailErrorMessage;
        }
        // 210:トークン失効
        else if(mVersionEntity.getErrCode().equals("210")) {
            String detailErrorMessage = mContext.getResources().getString(R.string.string_validate_error);
            errorMessage += ERR_CODE + mVersionEntity.getErrCode() + "\n"
                        + detailErrorMessage;
        }
        // 050:サーバメンテナンス中
        else if(mVersionEntity.getErrCode().equals("050")) {
            String detailErrorMessage = mContext.getResources().getString(R.string.progress_server_maintenance_error);
            errorMessage += ERR_CODE + mVersionEntity.getErrCode() + "\n"
                    + detailErrorMessage;
        }
        // その他エラー
        else if(!mVersionEntity.getErrCode().startsWith("0")){
            String detailErrorMessage = mContext.getResources().getString(R.string.unknown_error);
            errorMessage += ERR_CODE + mVersionEntity.getErrCode() + "\n"
                        + detailErrorMessage;
        }
        SdeCmnLogTrace.d(TAG, "getErrorMessage#OUT");
        return errorMessage;
    }

    /*
     * UUIDの保存
     */
    private void saveUuid(String uuid) throws IOException {
        SdeCmnLogTrace.d(TAG, "saveUuid#IN");
        // Writes the UUID bytes in the default charset to uuid.pref, then copies the file into the
        // indelible directory that getUUID reads. An IOException goes to getUUID.
        SdeRemoteManagerFileManager mFileManager= new SdeRemoteManagerFileManager(mContext);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(uuid.getBytes());
        mFileManager.putFile(baos, "uuid.pref");
        mFileManager.copyIndelibleDirectory("uuid.pref");
        SdeCmnLogTrace.d(TAG, "saveUuid#OUT");
    }

    /*
     * JSONレスポンスをエンティティに変換
     */
    private SdeRemoteManagerEntity convertJsonToEntiry(String jsonStr) {
        SdeCmnLogTrace.d(TAG, "convertJsonToEntiry#IN");
        // Required keys are result.status, result.errCd, data.appVer, data.profileVer and
        // data.token. Any one missing, or malformed JSON, makes the method return null, which the
        // caller treats as "server unreachable".
        SdeRemoteManagerEntity versionEntity = new SdeRemoteManagerEntity();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONObject result = jsonObj.getJSONObject("result");
            JSONObject data = jsonObj.getJSONObject("data");
            versionEntity.setStatus(result.getString("status"));
            versionEntity.setErrCode(result.getString("errCd"));
            versionEntity.setAppVer(data.getString("appVer"));
            versionEntity.setProfileVer(data.getString("profileVer"));
            versionEntity.setToken(data.getString("token"));
            List<SdeRemoteManagerEntity.Content> contentsList = new ArrayList<SdeRemoteManagerEntity.Content>();
            // Starting from an empty array means a missing or non-array "contents" gives an empty
            // list instead of failing the whole parse.
            JSONArray contents = new JSONArray();
            try{
                contents = data.getJSONArray("contents");
            }catch (JSONException e){
                SdeCmnLogTrace.e(TAG, "contents Parse Error");
            }

            // Each item must have "id" and an integer "ver". A bad item throws JSONException to
            // the outer catch and discards the whole reply.
            for(int i =0; i < contents.length(); i++) {
                JSONObject content = contents.getJSONObject(i);
                String id = content.getString("id");
                int ver = content.getInt("ver");
                // -1 marks an item without "assort". That key is optional, and its absence is
                // silently ignored.
                int assort = -1;
                try {
                    assort = content.getInt("assort");
                }catch (JSONException e){
                }
                SdeRemoteManagerEntity.Content c = new SdeRemoteManagerEntity.Content();
                c.setId(id);
                c.setVer(ver);
                c.setAssort(assort);
                contentsList.add(c);
            }
            // The list is set even when empty, so getContents is non-null for every entity this
            // method returns.
            versionEntity.setContents(contentsList);
        }catch (JSONException e){
            SdeCmnLogTrace.e(TAG, e.getMessage());
            return null;
        }
        SdeCmnLogTrace.d(TAG, "convertJsonToEntiry#OUT");
        return versionEntity;
    }

    /*
     * JSONレスポンスをエンティティに変換(SVpush)
     */
    private SdeRemoteManagerPushSVEntity convertJsonToPushSVEntiry(String jsonStr) {
        SdeCmnLogTrace.d(TAG, "convertJsonToPushSVEntiry#IN");
        SdeRemoteManagerPushSVEntity versionEntity = new SdeRemoteManagerPushSVEntity();
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONObject result = jsonObj.getJSONObject("result");
            // --- ステータス取得
            versionEntity.setStatus(result.getString("status"));
            // --- セッションID取得
            versionEntity.setSessionId(result.getString("sessionId"));
            // --- 暗号化キー取得
            versionEntity.setSercretKey(result.getString("secretKey"));
        }
        catch (JSONException e){
            SdeCmnLogTrace.e(TAG, e.getMessage());
            return null;
        }
        SdeCmnLogTrace.d(TAG, "convertJsonToPushSVEntiry#OUT");
        return versionEntity;
    }

    private void browseStart(){
        // Example: launched from a link through a VIEW intent, the widget opens that link. On a
        // normal launch it opens the profile's init_url. The cast requires an SdeCntlTopActivity.
        SdeCntlTopActivity activity = (SdeCntlTopActivity) mContext;
        Intent intent = activity.getIntent();
        String action = intent.getAction();
        String url = activity.getmSecurityProfileParser().getInit_url();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                url = uri.toString();
            }
        }
        // The widget name "defalt_widget" and the null third argument match the two inline copies
        // of this logic in the version-check callback.
        activity.initializeWidget(
                "defalt_widget"
                , url
                , null);
    }

    /**
     * アクティベーション実行時間の保存
     * 現在時刻をUnix Timeで保存する
     */
    private void saveActivateTime(double currentUnixTime) {
        SdeCmnLogTrace.d(TAG, "saveActivateTime#OUT");
        // Stores the time as text in act.pref, which the offline branch of the version check
        // parses back with Double.parseDouble.
        SdeRemoteManagerFileManager manager= new SdeRemoteManagerFileManager(mContext);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // String.valueOf(double) may use exponent form. For example 12345678.0 becomes
            // "1.2345678E7", which parseDouble reads back to the same value.
            baos.write(String.valueOf(currentUnixTime).getBytes());
            SdeCmnLogTrace.d(TAG, "saved Activation time");
        } catch(IOException e) {
            SdeCmnLogTrace.e(TAG, "Saving Activation time error");
        }
        // Runs even after a logged write failure, so the file may then be written with fewer bytes
        // than intended.
        manager.putFile(baos, "act.pref");
        manager.copyIndelibleDirectory("act.pref");
        SdeCmnLogTrace.d(TAG, "saveActivateTime#OUT");
    }

    /**
     * 現在時刻の取得
     * @return Unix Time
     */
    private double getCurrentUnixTime() {
        // Dividing by 1000.0 keeps the fraction. For example 1234567 ms becomes 1234.567 seconds,
        // the same unit as ACTIVATE_ENABLE_PERIOD.
        return System.currentTimeMillis() / 1000.0;
    }

    /**
     * 終了ダイアログを表示
     * @param id メッセージリソースID
     */
    private void finishApplication(int id) {
        // Resolves the resource ID here and calls the Object overload with no titles, so the
        // dialog has no title.
        finishApplication(mContext.getString(id));
    }

    /**
     * 終了ダイアログを表示
     * @param message メッセージ(String, メッセージリソースID)
     * @param titles タイトル(String, タイトルリソースID)
     */
    private void finishApplication( Object message, Object... titles ) {
        SdeCmnLogTrace.d(TAG, "finishApplication#IN");
        // Exact class checks: an Integer is resolved as a string resource and a String is used as
        // is. Any other type leaves the message null and throws IllegalArgumentException below. A
        // null message throws NullPointerException at getClass().
        String strMessage = null;
        if (message.getClass() == Integer.class) {
            strMessage = mContext.getString((int)message);
        } else if (message.getClass() == String.class) {
            strMessage = (String)message;
        }

        String strTitle = null;
        // Only the first title is used and any extra ones are ignored. No title, or a title of
        // another type, leaves the title null.
        if (titles != null && titles.length > 0) {
            if (titles[0].getClass() == Integer.class) {
                strTitle = mContext.getString((int)titles[0]);
            } else if (titles[0].getClass() == String.class) {
                strTitle = (String)titles[0];
            }
        }

        // Rejects messages that could not be turned into text before any dialog is shown.
        if (strMessage == null) {
            throw new IllegalArgumentException();
        }

        // Every shutdown in this class goes through this dialog tagged "finish". The message and
        // title are already plain strings here.
        mDialog.showShutdownDialog(
                "finish"
                , strMessage
                , strTitle);
        SdeCmnLogTrace.d(TAG, "finishApplication#OUT");
    }
}
