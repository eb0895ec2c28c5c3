/*
 * Adapter that draws each File of the download list into a filelist_inner row, showing a display
 * name from the stored management info, the last-modified time, the size in kilobytes and the full
 * path.
 */
package com.zenlabex.jp.sbrowser4android.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiSharedData;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * ListViewのAdapter用クラス
 *  ファイルリストの表示を行う
 */
public class SdeCntlDlFileListAdapter extends ArrayAdapter<File> {
    /** レイアウトファイル読込用 */
    private LayoutInflater mLayoutInflater;
    //Context
    private Context mContext = null;
    /**
     * コンストラクタ
     *
     * @param context Context
     * @param textViewResourceId リソースID
     * @param objects 表示オブジェクト
     */
    public SdeCntlDlFileListAdapter(final Context context,
                              final int textViewResourceId,
                              final List<File> objects) {
        // Rows are built in getView from their own layout rather than from textViewResourceId. The
        // context is kept for the management-info lookup in getView.
        super(context, textViewResourceId, objects);
        // レイアウトファイル読込用のオブジェクトを生成
        this.mLayoutInflater =
                (LayoutInflater) context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
    }

    /**
     * リストを表示する際に自動的に呼び出される
     *
     * @param position 表示位置
     * @param convertView 一度表示したビューを使いまわす際に用いられる
     * @param parent ビューが割り当てられているParentのView
     * @return ListViewに表示されるView
     */
    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent)
    {
        View view = convertView;

        // A recycled convertView is reused as is, so every text field below is set on each call so
        // that no values from an earlier row remain.
        if (view == null) {
            // レイアウトリソースをXMLから生成する
            view =
                this.mLayoutInflater.inflate(R.layout.filelist_inner, null);
        }

        /** ファイル情報 */
        File file = this.getItem(position);
        
        // The name shown is the first element of the management info stored under the file's name,
        // not the name on disk.
        String nan = (String) SdeUiSharedData.getDlFileMngInfo(mContext, file.getName()).first;

        // ファイル名を設定する
        TextView tv = (TextView) view.findViewById(R.id.file_name);
        tv.setText(nan);

        // ファイル日時を設定する
        tv = (TextView) view.findViewById(R.id.file_date);
        Date     date     = new Date(file.lastModified());
        // The timestamp from lastModified prints to the minute in the yyyy/MM/dd HH:mm pattern,
        // after two leading spaces.
        DateFormat dateFormat = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm",
            new Locale("ja",
                       "JP",
                       "JP"));
        tv.setText("  " +
                   dateFormat.format(date));

        // ファイルサイズを設定する
        tv = (TextView) view.findViewById(R.id.file_size);
        // Size is whole kilobytes rounded down, so 5,000 bytes shows as 4 KB. Anything under 1024
        // bytes, including an empty file, gives 0 and is raised to 1. The format groups digits
        // with a width of 3, so 5 prints as "  5" and 12345 as "12,345".
        int size = (int) (file.length() / 1024L);
        // 1KB未満の場合は「1KB」とする
        if (size == 0) {
            size = 1;
        }
        tv.setText("  " +
                   String.format("%1$,3d", size) + " KB");

        // ファイルパスを設定する
        tv = (TextView) view.findViewById(R.id.file_path);
        tv.setText("  " + file.getPath());

        // ビューを返す
        return view;
    }
}
