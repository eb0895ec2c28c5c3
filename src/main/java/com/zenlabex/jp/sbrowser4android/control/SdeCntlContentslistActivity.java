/*
 * Lists the offline content folders stored under the app's files/indelible/contents directory and
 * returns the one the user picks to the calling activity. onCreate sets up the window and the
 * list, and registers a receiver that finishes the screen on the all_end broadcast. init then
 * scans the directory into mContentsList, a list of maps keyed TITLE and URL that backs the list
 * adapter. A tap or the context menu reads the entry at the touched position and hands its URL and
 * title to createResultIntent, which sets the result code for the current tab or a new tab and
 * then finishes. onResume can close every screen that listens for all_end when the USB debug check
 * trips.
 */
package com.zenlabex.jp.sbrowser4android.control;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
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

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLaunchMonitor;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiSharedData;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiVarSpec;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activityのクラス
 * コンテンツリストの表示を行う
 */
public class SdeCntlContentslistActivity extends Activity
{
    /** クラス名 */
    private static final String TAG = "SdeCntlContentslistActivity";

    /** MENU_OPEN_IN_TAB */
    private static final int MENU_OPEN_IN_TAB = Menu.FIRST;

    /** AllEndレシーバ */
    private BroadcastReceiver mBroadcastReceiver = null;

    /** オフラインコンテンツリスト */
    private List<Map<String, String>> mContentsList = null;

    /** コンテンツリスト */
    private ListView mContentsListView = null;

    /** リストが空の場合に表示するView */
    private View mEmptyView = null;

    /** 親項目の表示データ */
    private Map<String, String> mParentDataForOpenState = null;

    /**
     * onCreate() メソッド
     * 各種レイアウトの設定などを行う
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        SdeCmnLogTrace.d(TAG, "onCreate#IN");
        // Window features such as the hidden title bar must be requested before setContentView, so
        // the title request and the FLAG_SECURE check come first and the layout is set only
        // afterwards. A non-zero SCREEN_CAPTURE extra adds FLAG_SECURE, which blocks screenshots
        // of this window; a missing extra defaults to 0 and leaves capture allowed.
        super.onCreate(savedInstanceState);

        // タイトルバー非表示
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //------------------------------------------------------------------------------------ 
        //  機能　　　：
        //  　　　　　　インテントにスクリーンショット有効パラメータが格納されている場合、
        //  　　　　　　スクリーンショットをブロックする
        //------------------------------------------------------------------------------------ 
        /** スクリーンショットをキャプチャするかどうか */
        int allowCapture = getIntent().getIntExtra(
                "SCREEN_CAPTURE", 0);

        // スクリーンショットの可否判断
        if (allowCapture != 0) {
            // スクリーンショットをブロックします
            this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        // レイアウト設定
        setContentView(R.layout.contentslist_activity);

        // 空のリスト用のViewを把握する。
        mEmptyView = findViewById(R.id.contentsListActivity_EmptyTextView);

        // コンテンツリストの把握
        mContentsListView =
            (ListView) findViewById(R.id.contentsListActivity_List);

        // リストが空の場合の対応
        mContentsListView.setEmptyView(mEmptyView);

        // ListViewがクリックされた場合の動作を定義
        mContentsListView.setOnItemClickListener(
            new ListView.OnItemClickListener()
            {
                /**
                 * onItemClick() メソッド
                 * ListViewがクリックされた場合の動作
                 */
                @Override
                public void onItemClick(
                        final AdapterView<?> parent, final View view,
                        final int positon, final long id)
                {
                    // コンテンツサイトのタイトルの把握
                    String title = mContentsList.get(positon).get("TITLE");

                    // コンテンツサイトのURLの把握
                    String url = mContentsList.get(positon).get("URL");

                    // The position indexes mContentsList directly, which matches the rows because
                    // init builds the adapter from the same list. An entry without a URL is
                    // ignored and the screen stays open. Otherwise the choice is returned for the
                    // current tab and the activity finishes.
                    if (url == null)
                    {
                        return;
                    }

                    // 返り値の生成
                    createResultIntent(url, title, "CURRENT");
                }
            });

        // コンテキストメニューを登録
        registerForContextMenu(mContentsListView);

        // AllEnd通知により終了指示の登録
        IntentFilter filter = new IntentFilter();
        // Only the all_end action is matched. The same action is sent from onResume here and in
        // the download list screen, so one broadcast closes every screen registered for it.
        filter.addAction("com.zenlabex.jp.sbrowser4android.all_end");

        // レシーバの生成
        mBroadcastReceiver = new BroadcastReceiver()
        // AllEnd通知時の処理を実装
        {
            /**
             * onReceive() メソッド
             * AllEnd通知時の処理を実装
             */
            @Override
            public void onReceive(final Context c, final Intent intent)
            {
                // Finishes without setting a result, so the caller gets the default cancelled
                // result unless one was set before.
                finish();
            }
        };

        // レシーバの登録
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later the receiver is registered as not exported, so only
            // broadcasts from this app can reach it; older versions use the overload without that
            // flag.
            this.registerReceiver(mBroadcastReceiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mBroadcastReceiver, filter);
        }

        // 初期化
        init();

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
    public void onCreateContextMenu(final ContextMenu menu,
            final View view,
            final ContextMenu.ContextMenuInfo menuInfo)
    {
        SdeCmnLogTrace.d(TAG, "onCreateContextMenu#IN");
        super.onCreateContextMenu(menu, view, menuInfo);
        // One item is offered for every long-pressed row, and its id MENU_OPEN_IN_TAB is what
        // onContextItemSelected switches on.
        menu.add(Menu.NONE, MENU_OPEN_IN_TAB, Menu.NONE,
                R.string.boolmarklist_menu_new_tab);
        SdeCmnLogTrace.d(TAG, "onCreateContextMenu#OUT");
    }

    /**
     * コンテキストメニュー選択時に実行されます。
     *  (新しいタブで開くが選択された場合、呼び出し元から処理する)。
     * @param item 選択されたメニュー
     * @return 常にfalse
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item)
    {
        SdeCmnLogTrace.d(TAG, "onContextItemSelected#IN");

        // 長押し押下時の詳細情報を保持するオブジェクトを取得
        AdapterContextMenuInfo info =
                (AdapterContextMenuInfo) item.getMenuInfo();

        // コンテンツサイトのタイトルの把握
        String title = mContentsList.get(info.position).get("TITLE");

        // コンテンツサイトのURLの把握
        String url = mContentsList.get(info.position).get("URL");

        SdeCmnLogTrace.d(TAG, "TITLE = " + title);
        SdeCmnLogTrace.d(TAG, "URL = " + url);

        // Title and URL are looked up whatever menu item was chosen, using the same
        // position-to-index match as a tap. Only MENU_OPEN_IN_TAB uses them, passing NEW so that
        // createResultIntent returns the new-tab result code and finishes.
        switch (item.getItemId()) {
        case MENU_OPEN_IN_TAB: // 新しいタブで開く
            SdeCmnLogTrace.d(TAG, "MENU_OPEN_IN_TAB#IN");

            createResultIntent(url, title, "NEW");

            SdeCmnLogTrace.d(TAG, "MENU_OPEN_IN_TAB#OUT");
            break;
        default:
            break;
        }

        SdeCmnLogTrace.d(TAG, "onContextItemSelected#OUT");
        // false is returned in every case, even after the new-tab choice has already finished the
        // activity.
        return false;
    }

    /** 初期化 */
    private void init()
    {
        SdeCmnLogTrace.d(TAG, "init#IN");

        // 開いているサイトのアドレスを取得
        Intent intent = getIntent();
        String currentTitle = intent.getStringExtra("TITLE");
        String currentUrl = intent.getStringExtra("URL");

        SdeCmnLogTrace.d(TAG,"init#currentTitle = " + currentTitle);
        SdeCmnLogTrace.d(TAG,"init#currentUrl = " + currentUrl);

        mParentDataForOpenState = new HashMap<String, String>();
        mParentDataForOpenState.put("title", " " +
                this.getString(R.string.boolmarklist_parent_close));

        List<Map<String, String>> contentsList = new ArrayList<Map<String, String>>();

        // オフラインコンテンツ格納ディレクトリのパス
        String contentsDirPath = getFilesDir().getParent()+File.separatorChar+"files"+File.separatorChar+"indelible"+File.separatorChar+"contents";

        /** オフラインコンテンツリストディレクトリーのファイル情報 */
        File dirInfo = new File(contentsDirPath);

        //ディレクトリーが存在している場合だけ
        if(dirInfo.exists()){

            //ディレクトリーの下のコンテンツリストを読み込む。
            for(File entry :dirInfo.listFiles()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("TITLE", entry.getName());
                map.put("URL", String.format("offline:///%s/", entry.getName()));
                contentsList.add(map);
            }
        }
        // The field is assigned only after the scan completes, and both click handlers index into
        // it.
        mContentsList = contentsList;

        SdeCntBookmarkAdapter adapter = new SdeCntBookmarkAdapter(this, mContentsList,
                android.R.layout.simple_list_item_2,
                new String[] { "TITLE", "URL" }, new int[] {
                        android.R.id.text1,android.R.id.text2, mContentsList.size() }, mContentsList.size());
        mContentsListView.setAdapter(adapter);


        SdeCmnLogTrace.d(TAG, "init#OUT");
    }

    /**
     * 返り値の生成
     * @param url url情報
     * @param title title情報
     * @param type type情報
     */
    private void createResultIntent(final String url, final String title,
            final String type)
    {
        SdeCmnLogTrace.d(TAG, "createReturnInten#IN#"
                + "url = " + url + " title = " + title + " type = " + type);

        // The URL and title travel in the result extras under CONTENTS_URL and TITLE. The type
        // string picks the result code: CURRENT opens the page in place and NEW opens it in a new
        // tab.
        Bundle bundle = new Bundle();
        bundle.putString("CONTENTS_URL", url);
        bundle.putString("TITLE", title);
        Intent intent = new Intent();
        intent.putExtras(bundle);

        if (type.equals("CURRENT"))
        {
            SdeCmnLogTrace.d(TAG, "createReturnIntent#CURRENT#IN");
            setResult(SdeUiVarSpec.RESULT_CODE_CONTENTS_LIST_ACTIVITY_OPEN, intent);
            SdeCmnLogTrace.d(TAG, "createReturnIntent#CURRENT#OUT");
        }
        else if (type.equals("NEW"))
        {
            SdeCmnLogTrace.d(TAG, "createReturnIntent#NEW#IN");
            setResult(SdeUiVarSpec.RESULT_CODE_CONTENTS_LST_ACTIVITY_NEW_TAB, intent);
            SdeCmnLogTrace.d(TAG, "createReturnIntent#OUT");
        }

        // The activity finishes for any type, so a type other than CURRENT or NEW closes it with
        // no result set.
        finish();

        SdeCmnLogTrace.d(TAG, "createReturnIntent#OUT");
        return;
    }

    /** 終了 */
    @Override
    protected void onDestroy()
    {
        // Removes the receiver registered in onCreate so it is no longer held after the activity
        // is destroyed.
        super.onDestroy();

        // ブロードキャストレシーバの登録解除
        this.unregisterReceiver(mBroadcastReceiver);
    }

    /** 再開 */
    @Override
    protected void onResume()
    {
        // インスタンス生成
        SdeCmnLaunchMonitor sdeLaunchMonitor = new SdeCmnLaunchMonitor(this);

        // The live debug state is checked only when the stored USB_DEBUG_MODE security setting is
        // 1. If debugging is on, all_end closes this screen and every other registered one, and
        // reason_ records why for SdeCntlEndActivity, which chooses its dialog title from it.
        if(SdeUiSharedData.getSecurityInfo(this, SdeUiSharedData.SECURITY_PARAMS.USB_DEBUG_MODE) == 1){
            if(sdeLaunchMonitor.isUsbDebugMode()){
                sendBroadcast(new Intent("com.zenlabex.jp.sbrowser4android.all_end"));
                SdeCntlActivity.reason_ = SdeCmnLaunchMonitor.DisableLaunchReason.MSG_REASON_USB_DEBUG;
            }
        }
        super.onResume();
    }
}
