/*
 * Shows a browser's bookmarks in two lists and returns the one the user picks to the calling
 * activity. The flat ListView holds the user's bookmarks from SdeUiSharedData, and the expandable
 * list has one group whose children come from the "XML" ContentValues extra. Stored keys have the
 * form prefix!!!title, and only the part after the separator is displayed. Picking an entry sets a
 * result carrying BOOKMARK_URL and TITLE and finishes the activity. Context menu edits and deletes
 * change SdeUiSharedData and then call init() again to rebuild both lists. An "all_end" broadcast,
 * which onResume may send itself, finishes the activity.
 */
package com.zenlabex.jp.sbrowser4android.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLaunchMonitor;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogOperation;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnSecurityProfileParser;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiSharedData;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiVarSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class SdeCntlBookmarksListActivity extends Activity
{
    private final static String TAG = "SdeCntlBookmarksListActivity";
    /**
     * Context menu item ids; onContextItemSelected switches on these, so each must stay distinct.
     */
    private static final int MENU_OPEN = 1;
    private static final int MENU_OPEN_IN_TAB = 2;
    private static final int MENU_EDIT_BOOKMARK = 3;
    private static final int MENU_DELETE_BOOKMARK = 4;
    /**
     * Base left bound in dp for the expandable list's group indicator; init() scales it by screen
     * density.
     */
    private static final int DEFAULT_BOUNDS = 60;
    /**
     * Marker passed to createResultIntent to open in the current tab; "NEW" is the other value it
     * handles.
     */
    private static final String CURRENT = "CURRENT";
    /**
     * Lower-case key used only by the group header maps, separate from the upper-case "TITLE" key
     * the bookmark rows use.
     */
    private static final String TITLE = "title";
    private BroadcastReceiver mBroadcastReceiver = null;
    /**
     * Bookmarks supplied in the "XML" extra, keyed by prefix!!!title with the URL as value; init()
     * reads it without a null check.
     */
    private ContentValues mContentXML = null;
    /**
     * Rows parallel to mBookmarkListForDisplay, index for index, but holding the full stored key
     * as TITLE so lookups and deletes can find the stored entry.
     */
    private List<Map<String, String>> mBookmarkListIN = null;
    /**
     * Rows bound to the flat ListView, with TITLE cut down to the text after "!!!".
     */
    private List<Map<String, String>> mBookmarkListForDisplay = null;

    private ExpandableListView mBookmarkExpandableListView = null;
    private ListView mBookmarkListView = null;

    private SimpleExpandableListAdapter mAdapter = null;

    private View mEmptyView = null;
    /**
     * Two header maps for the single group; the group click handler swaps which one sits in the
     * group list so the header label matches the list's state.
     */
    private Map<String, String> mParentDataForCloseState = null;
    private Map<String, String> mParentDataForOpenState = null;
    /**
     * Copy-paste extra; when it is 1, the edit dialog's fields refuse the text selection action
     * mode.
     */
    private int mCopyPaste;

    @Override
    public void onCreate( final Bundle savedInstanceState )
    {
        SdeCmnLogTrace.d(TAG, "onCreate#IN");
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        // A non-zero SCREEN_CAPTURE extra sets FLAG_SECURE, which blocks screenshots and shows the
        // window as blank in the recent apps list.
        if (intent.getIntExtra("SCREEN_CAPTURE", 0) != 0) {
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        mCopyPaste = intent.getIntExtra("copy_paste", 0);
        setContentView(R.layout.bookmarks_list_activity);
        mEmptyView = findViewById(R.id.BookmarksListActivity_EmptyTextView);
        mBookmarkListView = (ListView)findViewById(R.id.BookmarksListActivity_List);
        // The empty view is shown while the flat list has no rows and hidden otherwise; the group
        // click handler in init() relies on that visibility state.
        mBookmarkListView.setEmptyView(mEmptyView);
        
        mBookmarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( final AdapterView<?> parent, final View view, final int position,
                final long id )
            {
                // Row positions in the flat list match positions in mBookmarkListIN, so the full
                // stored key can be taken from it to look up the URL.
                Map<String, String> map = mBookmarkListIN.get(position);

                String title = map.get("TITLE");
                String key = SdeUiSharedData.getBookmarkUrl(getApplicationContext(), title);
                // With no stored URL for the key, the click is ignored and the activity stays
                // open.
                if (key == null)
                {
                    return;
                }
                createResultIntent(key, title, CURRENT);

            }
        });

        mBookmarkExpandableListView = (ExpandableListView)findViewById(R.id.expandableListView1);
        // Both lists are registered so onCreateContextMenu can tell them apart by the type of menu
        // info each one passes.
        registerForContextMenu(mBookmarkExpandableListView);

        registerForContextMenu(mBookmarkListView);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenlabex.jp.sbrowser4android.all_end");
        // Finishes this activity when the app broadcasts "all_end"; onResume sends that broadcast
        // when USB debugging is detected.
        mBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive( Context context, Intent intent )
            {
                SdeCntlBookmarksListActivity.this.finish();
            }

        };
        // On Android 13 and later, the not-exported flag limits delivery to broadcasts sent from
        // inside this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
           registerReceiver(mBroadcastReceiver, filter);
        }

        init();
        
        SdeCmnLogTrace.d(TAG, "onCreate#OUT");
    }

    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
    {
        SdeCmnLogTrace.d(TAG, "onCreateContextMenu#IN");
        super.onCreateContextMenu(menu, v, menuInfo);

        try
        {
            // The cast succeeds only for the expandable list; a ListView passes
            // AdapterContextMenuInfo, so the cast throws and control moves to the catch block.
            ExpandableListView.ExpandableListContextMenuInfo eLMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo)menuInfo;
            // A long press on the group header adds no items; only XML-supplied children get menu
            // items, and they cannot be edited or deleted.
            if (ExpandableListView.getPackedPositionType(eLMenuInfo.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
            {
                // It's Child view. Add only the open menus.
                menu.add(0, MENU_OPEN, 0, R.string.boolmarklist_menu_new);
                menu.add(0, MENU_OPEN_IN_TAB, 0, R.string.boolmarklist_menu_new_tab);
            }
        }
        catch( ClassCastException e )
        {
            // It's ListView
            menu.add(0, MENU_OPEN, 0, R.string.boolmarklist_menu_new);
            // Flat-list rows are user bookmarks, so they also offer edit and delete.
            menu.add(0, MENU_OPEN_IN_TAB, 0, R.string.boolmarklist_menu_new_tab);
            menu.add(0, MENU_EDIT_BOOKMARK, 0, R.string.boolmarklist_menu_edit);
            menu.add(0, MENU_DELETE_BOOKMARK, 0, R.string.boolmarklist_menu_delete);
        }
        SdeCmnLogTrace.d(TAG, "onCreateContextMenu#OUT");
    }

    @Override
    public boolean onContextItemSelected( MenuItem item )
    {
        SdeCmnLogTrace.d(TAG, "onContextItemSelected#IN");
        Map<String, String> map;
        String title = null;
        String tmpTitle = null;
        String url = null;

        try
        {
            // Tries the ListView's menu info first, the reverse of onCreateContextMenu. tmpTitle
            // is the display title and title is the full stored key, both taken from the same
            // position in the two parallel lists.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            map = mBookmarkListForDisplay.get((int)info.position);
            tmpTitle = map.get("TITLE");
            title = mBookmarkListIN.get((int)info.position).get("TITLE");
            url = mBookmarkListForDisplay.get((int)info.position).get("URL");
        }
        catch( ClassCastException e )
        {
            // Expandable-list path: title stays null, but edit and delete are added only for
            // ListView rows, so they never reach this path.
            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo();
            map = (Map<String, String>)mAdapter.getChild(0, (int)info.packedPosition);
            url = map.get("URL");
            tmpTitle = map.get("TITLE");            
        }

        SdeCmnLogTrace.d(TAG, "TITLE = " + tmpTitle);
        SdeCmnLogTrace.d(TAG, "URL = " + url);

        switch( item.getItemId() )
        {
        case MENU_OPEN:// Open in the current tab
        {
            SdeCmnLogTrace.d(TAG, "MENU_OPEN#IN");
            createResultIntent(url, tmpTitle, CURRENT);
            SdeCmnLogTrace.d(TAG, "MENU_OPEN#OUT");
            break;
        }

        case MENU_OPEN_IN_TAB:// Open in a new tab
        {
            SdeCmnLogTrace.d(TAG, "MENU_OPEN_IN_TAB#IN");
            createResultIntent(url, tmpTitle, "NEW");
            SdeCmnLogTrace.d(TAG, "MENU_OPEN_IN_TAB#OUT");
            break;
        }

        case MENU_EDIT_BOOKMARK:
        {
            SdeCmnLogTrace.d(TAG, "MENU_EDIT_BOOKMARK#IN");
            // Rebuilds both lists before the dialog opens; this does not affect the title and url
            // already read above.
            init();
            editBookmark(title, url);
            SdeCmnLogTrace.d(TAG, "MENU_EDIT_BOOKMARK#OUT");
            break;
        }

        case MENU_DELETE_BOOKMARK:
            // Receives the full key, because removal in SdeUiSharedData is by the stored key, not
            // by the display title.
            deleteBookmark(title);
            break;

        default:
            break;
        }
        SdeCmnLogTrace.d(TAG, "onContextItemSelected#OUT");
        // Returns false in every case, handled or not.
        return false;
    }

    private void init()
    {
        SdeCmnLogTrace.d(TAG, "init#IN");
        Intent intent = getIntent();
        // Extras are read again from the launching intent each time, so every rebuild starts from
        // the same XML set.
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            mContentXML = bundle.getParcelable("XML");
        }
        
        String currentTitle = intent.getStringExtra("TITLE");
        String currentUrl = intent.getStringExtra("URL");
        SdeCmnLogTrace.d(TAG, "init#currentTitle = " + currentTitle);
        SdeCmnLogTrace.d(TAG, "init#currentUrl = " + currentUrl);
        
        // TreeMap and TreeSet sort by the full key, prefix included, so row order follows the
        // prefix and then the title. For example, "a!!!Zoo" comes before "b!!!Apple".
        Map<String, String> favoriteMap = new TreeMap<String, String>((Map<String, String>) SdeUiSharedData.getBookmarAllKey(getApplicationContext()));
        Set<String> keySet = new TreeSet<String>(mContentXML.keySet());
        List<String> list = new ArrayList<String>();
        //Bookmark title
        for( String key : keySet )
        {
            // Each key must contain "!!!", or index 1 does not exist and an exception is thrown.
            String[] bookmarkDescript = key.split("!!!");

            list.add(bookmarkDescript[1]);
        }
        // New lists replace the old ones on each call, so the parallel indexing stays consistent
        // after an edit or delete.
        mBookmarkListIN = new ArrayList<Map<String, String>>();
        mBookmarkListForDisplay = new ArrayList<Map<String, String>>();
        Set<String> keySetFavorite = favoriteMap.keySet();
        SdeCmnLogTrace.d(TAG, "favoriteMap size " + keySetFavorite.size());
        if(keySetFavorite.size() != 0) {
            for(String key : keySetFavorite)
            {
                String[] splitKey = key.split("!!!");
                SdeCmnLogTrace.d(TAG, "splitKey size = " + splitKey.length);
                SdeCmnLogTrace.d(TAG, "splitKey[0] = " + splitKey[0]);
                SdeCmnLogTrace.d(TAG, "splitKey[1] = " + splitKey[1]);
                Map<String, String> mapIn = new HashMap<String, String>();
                // The full key is kept here; the display row at the same index gets only the title
                // part. For example, "p!!!News" gives the display title "News".
                mapIn.put("TITLE", key);
                mapIn.put("URL", favoriteMap.get(key)); 
                
                Map<String, String> mapForDisplay = new HashMap<String, String>();
                mapForDisplay.put("TITLE", splitKey[1]);
                mapForDisplay.put("URL", favoriteMap.get(key));
                mBookmarkListIN.add(mapIn);
                mBookmarkListForDisplay.add(mapForDisplay);
            }
        }
       
       final SdeCntBookmarkAdapter listAdapter = new SdeCntBookmarkAdapter(this, 
           mBookmarkListForDisplay, 
           android.R.layout.simple_list_item_2,
           new String[]{"TITLE", "URL"},
           new int[]{android.R.id.text1, android.R.id.text2, mBookmarkListForDisplay.size()}, 
           mBookmarkListForDisplay.size());
        // A new adapter is set on each rebuild, so edits and deletes show up without notifying the
        // old adapter.
        mBookmarkListView.setAdapter(listAdapter);

        // One group whose header shows a label from mParentData..., with all XML bookmarks as its
        // children.
        List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();

        //Parent data
        String openMarker = " " + getString(R.string.boolmarklist_parent_open);
        String closeMarker = " " + getString(R.string.boolmarklist_parent_close);
        mParentDataForCloseState = new HashMap<String, String>();
        // While collapsed, the header shows the "open" text, and while expanded, the "close" text,
        // so the label names the action a tap will do.
        mParentDataForCloseState.put(TITLE, openMarker);
        mParentDataForOpenState = new HashMap<String, String>();
        mParentDataForOpenState.put(TITLE, closeMarker);
        groupData.add(mParentDataForCloseState);

        //Child data
        List<Map<String, String>> children = new ArrayList<Map<String, String>>();
        for( String key : keySet )
        {
            String[] bookmarkDescript = key.split("!!!");
            Map<String, String> curChildMap = new HashMap<String, String>();
            children.add(curChildMap);
            curChildMap.put("TITLE", bookmarkDescript[1]);
            // The URL is read straight from the XML values, so a child click returns the URL
            // without any SharedPreferences lookup.
            curChildMap.put("URL", (String)mContentXML.get(key));
        }
        childData.add(children);

        mAdapter = new SimpleExpandableListAdapter(this, groupData,
            android.R.layout.simple_expandable_list_item_1, new String[]{TITLE},
            new int[]{android.R.id.text1}, childData, android.R.layout.simple_list_item_2, new String[]{
                "TITLE", "URL"}, new int[]{android.R.id.text1,
            android.R.id.text2});

        // Density is truncated to a whole number first. For example, 1.5 becomes 1 and the bound
        // is 60 px, while 3.0 gives 180 px.
        float density = (int)getResources().getDisplayMetrics().density;
        SdeCmnLogTrace.d(TAG, "density = " + density);
        int indicaterLeftPadding = (int)(DEFAULT_BOUNDS * density);
        // setIndicatorBoundsRelative exists only from API 18, so older devices use the absolute
        // version.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBookmarkExpandableListView.setIndicatorBounds(0, indicaterLeftPadding);
        } else { 
            mBookmarkExpandableListView.setIndicatorBoundsRelative(0, indicaterLeftPadding);
        }
        mBookmarkExpandableListView.setGroupIndicator(getResources().getDrawable(R.drawable.bookmark_indecator_selector));
        mBookmarkExpandableListView.setAdapter(mAdapter);

        mBookmarkExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick( ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id )
            {
                // Children carry the display title and the URL directly, so the result is built
                // from the child map without a key lookup.
                Map<String, String> map = (Map<String, String>)parent.getExpandableListAdapter().getChild(groupPosition,
                    childPosition);

                createResultIntent(map.get("URL"), map.get("TITLE"),
                    CURRENT);
                return false;
            }
        });

        mBookmarkExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick( ExpandableListView parent, View v, int groupPosition, long id )
            {
                ListView listView = (ListView)SdeCntlBookmarksListActivity.this.findViewById(R.id.BookmarksListActivity_List);
                // When the flat list is empty, its empty view is VISIBLE, and the tap toggles it
                // with INVISIBLE. When the list has rows, the empty view is GONE, so the later
                // branches toggle the list itself between VISIBLE and GONE. Each branch swaps the
                // header map so the label matches the new state.
                if (mEmptyView.getVisibility() == View.VISIBLE)
                {
                    mEmptyView.setVisibility(View.INVISIBLE);
                    groupData.remove(mParentDataForCloseState);
                    groupData.add(mParentDataForOpenState);

                }
                else if (mEmptyView.getVisibility() == View.INVISIBLE)
                {
                    mEmptyView.setVisibility(View.VISIBLE);
                    groupData.remove(mParentDataForOpenState);
                    groupData.add(mParentDataForCloseState);
                }
                else if (listView.getVisibility() == View.VISIBLE)
                {
                    listView.setVisibility(View.GONE);
                    groupData.remove(mParentDataForCloseState);
                    groupData.add(mParentDataForOpenState);
                }
                else if (listView.getVisibility() == View.GONE)
                {
                    listView.setVisibility(View.VISIBLE);
                    groupData.remove(mParentDataForOpenState);
                    groupData.add(mParentDataForCloseState);
                }
                // Returning false leaves the group click unhandled, so the ExpandableListView
                // still expands or collapses the group itself.
                return false;
            }
        });
        SdeCmnLogTrace.d(TAG, "init#OUT");
    }

    /**
     * Finish this activity after setting the intent of URL and Title.
     * @param url
     * @param title
     * @param curOrNew
     */
    private void createResultIntent( String url, String title, String curOrNew )
    {
        // Builds the result for the caller and always finishes the activity.
        SdeCmnLogTrace.d(TAG, "createReturnInten#IN#url = " + url + " title = " + title + " type = " + curOrNew);
        Bundle bookmarksBundle = new Bundle();

        bookmarksBundle.putString("BOOKMARK_URL", url);
        bookmarksBundle.putString("TITLE", title);

        Intent intent = new Intent();
        intent.putExtras(bookmarksBundle);
        // Only CURRENT records the transition through SdeCmnLogOperation. Any value other than
        // CURRENT or "NEW" sets no result before finishing.
        if (curOrNew.equals(CURRENT))
        {
            SdeCmnLogTrace.d(TAG, "createReturnIntent#CURRENT#IN");
            SdeCmnLogOperation.transition(this.getBaseContext(), url);
            setResult(SdeUiVarSpec.RESULT_CODE_BOOKMARK_LIST_ACTIVITY_OPEN, intent);
            SdeCmnLogTrace.d(TAG, "createReturnIntent#CURRENT#OUT");
        }
        else if (curOrNew.equals("NEW"))
        {
            SdeCmnLogTrace.d(TAG, "createReturnIntent#NEW#IN");
            setResult(SdeUiVarSpec.RESULT_CODE_BOOKMARK_LST_ACTIVITY_NEW_TAB, intent);
            SdeCmnLogTrace.d(TAG, "createReturnIntent#OUT");
        }
        finish();
        SdeCmnLogTrace.d(TAG, "createReturnIntent#OUT");
    }

    /**
     * Open the dialog to edit bookmarks
     * @param title
     * @param url
     */
    public void editBookmark( final String title, final String url )
    {
        // title must be a full stored key containing "!!!"; its prefix is reused for the new key
        // and its title part allows the title to stay unchanged.
        final String fixTitle = title;
        SdeCmnLogTrace.d(TAG, "editBookmark#IN");
        final View v = LayoutInflater.from(this).inflate(R.layout.bookmarklayout, null);
        final EditText editTitle = (EditText)v.findViewById(R.id.bookmark_title);
        // Refuses the selection action mode when mCopyPaste is 1, so no cut, copy or paste toolbar
        // appears, and a toast explains why.
        editTitle.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
    
            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
    
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                if (mCopyPaste == 1) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_longtap), Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    return true;
                }
            }
    
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
    
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
            
        });     
        final EditText editUrl = (EditText)v.findViewById(R.id.bookmark_url);
        // Same selection blocking as the title field, applied to the URL field.
        editUrl.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
    
            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
    
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                if (mCopyPaste == 1) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_longtap), Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    return true;
                }
            }
    
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
    
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
            
        });
        
        final TextView msg = (TextView)v.findViewById(R.id.msg);
        final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        // alert dialog attributes                        
        alert.setTitle(R.string.conf);
        alert.setView(v);
        alert.setCancelable(false);
        msg.setText(R.string.update_msg_bookmark);
        // The field shows only the title part, while splitTitle[0] is kept so the saved key keeps
        // its original prefix.
        String[] splitTitle = title.split("!!!");
        editTitle.setText(splitTitle[1]);
        editUrl.setText(url);
        // The buttons are given null listeners here and real ones after show(), so a failed check
        // below leaves the dialog open instead of auto-dismissing it.
        alert.setPositiveButton(R.string.okay, null);
        alert.setNegativeButton(R.string.cancel, null);
        final AlertDialog editBookmarkDialog = alert.show();

        Button positiveButton = editBookmarkDialog.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick( View button )
            {
                SdeCmnLogOperation.tapBtn(getApplicationContext(), "EditBookMarkBtn");
                String inputUrl = editUrl.getText().toString();
                String inputTitle = editTitle.getText().toString();
                // Both fields must be non-empty; otherwise a toast is shown and the dialog stays
                // open for correction.
                if (inputUrl.equals("") || inputTitle.equals(""))
                {
                    Toast.makeText(getApplicationContext(),
                        R.string.error_bookmark_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                else
                {
                    Set<String> keySet = mContentXML.keySet();

                    // check XML values before addBookmark
                    for( String key : keySet )
                    {
                        new SdeCmnSecurityProfileParser(getApplicationContext()).getUrl(key.split("!!!")[1]);
                        // A title equal to any XML-supplied bookmark title is rejected, whether or
                        // not the edited title changed.
                        if (inputTitle.equals(key.split("!!!")[1]))
                        {
                            Toast.makeText(getApplicationContext(),
                                R.string.error_bookmark_title_exist, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // check SharedPreferences values before addBookmark
                    keySet = SdeUiSharedData.getBookmarAllKey(getApplicationContext()).keySet();
                    for (String key : keySet)
                    {
                        SdeUiSharedData.getBookmarkUrl(getApplicationContext(), key);
                        // A title matching another user bookmark is rejected unless it is the
                        // title being edited, so saving with only the URL changed still works.
                        if (inputTitle.equals(key.split("!!!")[1]) && !inputTitle.equals(fixTitle.split("!!!")[1]))
                        {
                            Toast.makeText(getApplicationContext(),
                                R.string.error_bookmark_title_exist, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    
                    // The old key is removed before the new one is added, so a save with an
                    // unchanged title writes the same key again and leaves no duplicate. For
                    // example, "p!!!News" renamed to "Daily" becomes "p!!!Daily".
                    SdeUiSharedData.removeBookmark(getApplicationContext(), title);
                    SdeUiSharedData.addBookmark(getApplicationContext(), splitTitle[0] + "!!!" + editTitle.getText().toString(), editUrl.getText().toString());
                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                    // The lists are rebuilt before the dialog closes, so the edited row is already
                    // shown when the dialog disappears.
                    init();
                    editBookmarkDialog.dismiss();
                    Toast.makeText(getApplicationContext(),
                        R.string.edit_bookmark, Toast.LENGTH_SHORT).show();
                    return;
                }

            }
        });

        Button negativeButton = editBookmarkDialog.getButton(Dialog.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick( View button )
            {
                imm.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
                editBookmarkDialog.dismiss();
            }
        });
        SdeCmnLogTrace.d(TAG, "editBookmark#OUT");
    }

    /**
     * titleIN is the full stored key; the OK button removes it and rebuilds the lists, and cancel
     * does nothing.
     */
    private void deleteBookmark( final String titleIN )
    {
        SdeCmnLogTrace.d(TAG, "deleteBookmark#IN");
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.conf).setMessage(
            R.string.conf_delete_bookmark).setIconAttribute(android.R.attr.alertDialogIcon).setPositiveButton(
            R.string.okay, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick( final DialogInterface dialog, final int which )
                {
                    SdeCmnLogTrace.d(TAG, "MENU_DELETE_BOOKMARK#IN");
                    SdeUiSharedData.removeBookmark(getApplicationContext(), titleIN);
                    init();
                    Toast.makeText(getApplicationContext(),
                        R.string.delete_bookmark, Toast.LENGTH_SHORT).show();
                    SdeCmnLogTrace.d(TAG, "MENU_DELETE_BOOKMARK#OUT");
                    return;
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick( final DialogInterface dialog, final int which )
            {
                return;
            }
        });
        // The dialog is not shown while the activity is finishing, because showing a dialog on a
        // finishing activity's window can fail.
        if (!isFinishing())
        {
            builder.show();
        }
        SdeCmnLogTrace.d(TAG, "deleteBookmark#OUT");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver is registered once per instance,
        // so it is unregistered once.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onResume()
    {
        SdeCmnLaunchMonitor launchMonitor = new SdeCmnLaunchMonitor(this);

        // The USB debugging check runs only when the security setting USB_DEBUG_MODE is 1. It then
        // sends the "all_end" broadcast that this activity's receiver answers by finishing, and
        // records the reason in SdeCntlActivity.reason_.
        if (SdeUiSharedData.getSecurityInfo(this, SdeUiSharedData.SECURITY_PARAMS.USB_DEBUG_MODE) == 1)
        {
            if (launchMonitor.isUsbDebugMode())
            {
                // USB-debug mode
                sendBroadcast(new Intent("com.zenlabex.jp.sbrowser4android.all_end"));
                SdeCntlActivity.reason_ = SdeCmnLaunchMonitor.DisableLaunchReason.MSG_REASON_USB_DEBUG;
            }
        }

        super.onResume();
    }

}
