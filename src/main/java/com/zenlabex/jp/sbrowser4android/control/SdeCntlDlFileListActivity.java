/*
 * Shows the downloaded files whose names start with file_, in descending path order, and lets the
 * user open or delete them. onCreate loads the access-control directives from the application's
 * security profile parser and sets up the list. It also registers a receiver that finishes on the
 * all_end broadcast, then initFileList builds mFileList and binds it to SdeCntlDlFileListAdapter.
 * Taps and the open menu item go through openFile, which passes the file, its stored management
 * info and the directives to SdeAcFileOpener and turns a failure into a dialog. Delete asks for
 * confirmation, removes the management entry and the file, then rebuilds the list.
 */
package com.zenlabex.jp.sbrowser4android.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnDialog;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLaunchMonitor;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnSecurityProfileParser;
import com.zenlabex.jp.sbrowser4android.data.SdeDataApplication;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiSharedData;
import com.zenlabex.jp.sde4sd.commons.aplcooperation.SdeAcFileList;
import com.zenlabex.jp.sde4sd.commons.aplcooperation.SdeAcFileOpener;
import com.zenlabex.jp.sde4sd.commons.aplcooperation.SdeAcResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Activityのクラス
 * ファイルリストの表示を行う
 */
public class SdeCntlDlFileListActivity extends Activity {
    /** クラス名 */
    private static final String TAG = "SdeCntlFileListActivity";

    /** MENU_OPEN_FILE */
    private static final int	MENU_OPEN_FILE   = Menu.FIRST;

    /** MENU_DELETE_FILE */
    private static final int	MENU_DELETE_FILE = Menu.FIRST + 1;

    /** ファイル情報リスト */
    private ArrayList<File> mFileList = null;

    /** ファイルリスト */
    private ListView mFileListView = null;

    /** リストが空の場合に表示するView */
    private TextView mEmptyView = null;

    /** AllEndレシーバ */
    private BroadcastReceiver mBroadcastReceiver = null;

    /** 開いてはいけないファイル情報Map */
    private LinkedHashMap
    <String, SdeCmnSecurityProfileParser.SdeAcDirective> mAcDirectiveList
    = null;

    /**
     * onCreate() メソッド
     * 各種レイアウトの設定などを行う
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        SdeCmnLogTrace.d(TAG, "onCreate#IN");
        // The title bar must be removed before setContentView, so the window is prepared first. A
        // non-zero SCREEN_CAPTURE extra later adds FLAG_SECURE to block screenshots; a missing
        // extra defaults to 0.
        super.onCreate(savedInstanceState);

        // タイトルバー非表示
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //------------------------------------------------------------------------------------
        //  機能　　　：
        //  　　　　　　インテントにスクリーンショット有効パラメータが格納されている場合、
        //  　　　　　　スクリーンショットをブロックする
        //------------------------------------------------------------------------------------
        /** スクリーンショットをキャプチャするかどうか */
        int allowCapture = this.getIntent().getIntExtra(
                "SCREEN_CAPTURE", 0);

        // The cast assumes the application object is SdeDataApplication. mAcDirectiveList is taken
        // from its security profile parser and passed to every openFile call so the opener can
        // apply those directives.
        SdeDataApplication dataApplication = (SdeDataApplication) this.getApplication();
        dataApplication.getSecurityProfileParser();

        mAcDirectiveList =dataApplication.getSecurityProfileParser().getAcDirectiveList();

        // スクリーンショットの可否判断
        if (allowCapture != 0) {
            // スクリーンショットをブロックします
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        /** レイアウト設定 */
        setContentView(R.layout.filelist);

        /** リストが空の場合に表示するView */
        mEmptyView = (TextView) findViewById(R.id.filelist_empty);

        /** ファイルリスト */
        mFileListView = (ListView) findViewById(R.id.filelist);

        // リストが空の場合の対応
        mFileListView.setEmptyView(mEmptyView);

        /* ListViewがクリックされた場合の動作を定義 */
        mFileListView.setOnItemClickListener(
            new ListView.OnItemClickListener() {
                /**
                 * onItemClick() メソッド
                 * ListViewがクリックされた場合の動作
                 */
                @Override
                public void onItemClick(final AdapterView<?> parent,
                                        final View view,
                                        final int position,
                                        final long id) {
                    // The row's item is the File at that position in mFileList, because the
                    // adapter is built from that list.
                    ListView listView = (ListView) parent;
                    /** ファイル情報 */
                    File file = (File) listView.getItemAtPosition(position);
                    // ファイルを開く
                    openFile(file);
                }
            });


        /* コンテキストメニューを登録 */
        registerForContextMenu(mFileListView);
        /* AllEnd通知により終了指示の登録 */
        IntentFilter filter = new IntentFilter();
        // all_end is the same action this and the other screens send from onResume, so one
        // broadcast closes all of them.
        filter.addAction("com.zenlabex.jp.sbrowser4android.all_end");
        /* レシーバの生成 */
        mBroadcastReceiver = new BroadcastReceiver()
        // AllEnd通知時の処理を実装
        {
            /**
             * onReceive() メソッド
             * AllEnd通知時の処理を実装
             */
            @Override
            public void onReceive(final Context c, final Intent intent) {
                // Closes the screen on all_end, including a broadcast sent from this activity's
                // own onResume.
                finish();
            }
        };
        // レシーバの登録
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the not-exported flag keeps other apps from delivering all_end to
            // this receiver; older versions use the overload without it.
            this.registerReceiver(mBroadcastReceiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mBroadcastReceiver, filter);
        }

        // The list is built last because initFileList sets the adapter on the list view found
        // above.
        initFileList();
        SdeCmnLogTrace.d(TAG, "onCreate#OUT");
    }

    /**
     * コンテキストメニューを生成します。
     *
     * @param menu コンテキストメニュー
     * @param view 長押し後の押下時のView
     * @param menuInfo 詳細なメニュー情報
     */
    @Override
    public final void onCreateContextMenu(final ContextMenu menu,
                                          final View view,
                                          final ContextMenu.ContextMenuInfo menuInfo) {
        SdeCmnLogTrace.d(TAG, "onCreateContextMenu#IN");
        super.onCreateContextMenu(menu, view, menuInfo);
        // MENU_OPEN_FILE and MENU_DELETE_FILE are Menu.FIRST and Menu.FIRST + 1, the ids
        // onContextItemSelected switches on.
        menu.add(Menu.NONE, MENU_OPEN_FILE,   Menu.NONE, R.string.menu_open_file);
        menu.add(Menu.NONE, MENU_DELETE_FILE, Menu.NONE, R.string.menu_delete_file);
        SdeCmnLogTrace.d(TAG, "onCreateContextMenu#OUT");
    }

    /**
     * コンテキストメニュー選択時に実行されます。
     *
     * @param item 選択されたメニュー
     * @return 処理したらtrue
     */
    @Override
    public final boolean onContextItemSelected(final MenuItem item) {
        SdeCmnLogTrace.d(TAG, "onContextItemSelected#IN");
        /** 詳細なメニュー情報 */
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();

        // info.position indexes mFileList, which the adapter shows in the same order. Both handled
        // ids return true at once, so the closing trace line runs only for an unknown id, which
        // returns false and leaves normal menu handling to continue.
        switch (item.getItemId()) {
        case MENU_OPEN_FILE:
            /* ファイルを開く */
            openFile(mFileList.get(info.position));
            return true;
        case MENU_DELETE_FILE:
            /* ファイル削除 */
            deleteDLFile(info);
            return true;
        default:
            // 処理なし
            break;
        }
        SdeCmnLogTrace.d(TAG, "onContextItemSelected#OUT");
        return false;
    }

    /**
     * ファイルリスト取得
     *
     * @return ファイルリスト
     */
    public final List<File> getFileList() {
        SdeCmnLogTrace.d(TAG, "getFileList#IN");
        SdeCmnLogTrace.d(TAG, "getFileList#OUT");
        // Returns the field itself. initFileList replaces it with a new list on each rebuild, so a
        // caller holding an earlier result keeps the old contents, and the result is null before
        // onCreate has run.
        return mFileList;
    }

    /** ファイルリスト更新 */
    private void initFileList() {
        SdeCmnLogTrace.d(TAG, "initFileList#IN");
        /** ファイルリスト */
        List<File> fileList = SdeAcFileList.getFileList(SdeCntlDlFileListActivity.this);
        //ダウンロード用ファイルのみを表示する
        mFileList = new ArrayList<File>();
        // A new list replaces mFileList on each call, including after a delete, so positions from
        // before the rebuild no longer apply.
        for(int i=0; i<fileList.size(); i++){
            // Only names starting with file_ are kept: file_001.pdf is listed, report.pdf is not.
            if(fileList.get(i).getName().startsWith("file_")){
                mFileList.add(fileList.get(i));
            }
        }


        /* ファイル名を逆順にソート */
        Collections.sort(mFileList, Collections.reverseOrder());
        // ListViewに登録
        SdeCntlDlFileListAdapter adapter = new SdeCntlDlFileListAdapter(this, 0, mFileList);
        // The list was just sorted with File.compareTo, which compares path names as strings, so
        // descending order puts file_9 ahead of file_10 and file_10 ahead of file_1. A new adapter
        // is set each time instead of notifying the old one.
        mFileListView.setAdapter(adapter);
        SdeCmnLogTrace.d(TAG, "initFileList#OUT");
    }

    /**
     * ファイルをオープンする。
     *
     * @param file 開くファイル
     */
    private void openFile(final File file) {
        // The second element of the management info stored under this file's name goes to the
        // opener along with the directives.
        SdeCmnLogTrace.d(TAG, "openFile#IN");
        /** ファイルを開く */
        SdeAcResult ret = SdeAcFileOpener.openFile(SdeCntlDlFileListActivity.this,
                                            file,
                                            (String) SdeUiSharedData.getDlFileMngInfo(
                                                    getApplicationContext(), file.getName()).second,
                                            mAcDirectiveList);

        // Any result other than SUCCESS shows a dialog. NOT_FOUND_APL and OPEN_RESTRICTED_FILE get
        // a notice title with their own message, and every other failure falls back to the error
        // title and the general cannot-open message.
        if(ret != SdeAcResult.SUCCESS){
        	int msgResId = R.string.error_msg_cannot_file_open_in_filelist;
        	int titleResId = R.string.error;
        	if ( ret == SdeAcResult.NOT_FOUND_APL) {
            	msgResId = R.string.error_msg_not_found_open_apl;
            	titleResId = R.string.notice;
        	} else if ( ret == SdeAcResult.OPEN_RESTRICTED_FILE ) {
            	msgResId = R.string.error_msg_open_restricted_file;
            	titleResId = R.string.notice;
        	}

        	SdeCmnDialog.showAlertDialog(SdeCntlDlFileListActivity.this, titleResId, msgResId);
        }

        SdeCmnLogTrace.d(TAG, "openFile#OUT");
    }

    /**
     * DLファイルを削除する。
     *
     * @param info ファイル情報
     */
    private void deleteDLFile(final AdapterContextMenuInfo info) {
        SdeCmnLogTrace.d(TAG, "deleteDLFile#IN");

        AlertDialog.Builder builder = new AlertDialog.Builder(SdeCntlDlFileListActivity.this);
        // Back cannot dismiss the dialog, so only OK or Cancel closes it, and Cancel does nothing.
        builder.setCancelable(false);
        builder.setTitle(R.string.conf);
        builder.setMessage(R.string.conf_delete_file);

        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {

            // info.position is read when OK is tapped, against the list as it is at that moment.
            // The stored management entry for the name is removed first, then the file, and the
            // toast reports the value returned by File.delete.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //DLファイル情報も一緒に消す
                SdeUiSharedData.deleteDlFileMngInfo(getApplicationContext(), mFileList.get(info.position).getName());

                if(mFileList.get(info.position).delete()){
                    Toast.makeText(getApplicationContext(),
                            R.string.delete_file,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.error_delete_file,
                            Toast.LENGTH_SHORT).show();
                }
                // The list is rebuilt from storage after either outcome so the rows match the
                // files still present.
                initFileList();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The dialog is not shown once the activity is finishing, for example after all_end,
        // because it could not attach to a window that is going away.
        if(!isFinishing())
            builder.show();
        SdeCmnLogTrace.d(TAG, "deleteDLFile#OUT");
    }

    /** 終了 */
    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate.
        super.onDestroy();

        // ブロードキャストレシーバの登録解除
        this.unregisterReceiver(mBroadcastReceiver);
    }

    /** 再開 */
    @Override
    protected void onResume() {
        // インスタンス生成
        SdeCmnLaunchMonitor sdeLaunchMonitor = new SdeCmnLaunchMonitor(this);

        // The live debug check runs only when the stored USB_DEBUG_MODE setting is 1. If debugging
        // is on, all_end closes every registered screen, and reason_ tells SdeCntlEndActivity
        // which title to show.
        if(SdeUiSharedData.getSecurityInfo(this, SdeUiSharedData.SECURITY_PARAMS.USB_DEBUG_MODE) == 1){
            if(sdeLaunchMonitor.isUsbDebugMode()){
                sendBroadcast(new Intent("com.zenlabex.jp.sbrowser4android.all_end"));
                SdeCntlActivity.reason_ = SdeCmnLaunchMonitor.DisableLaunchReason.MSG_REASON_USB_DEBUG;
            }
        }
        super.onResume();
    }

}
