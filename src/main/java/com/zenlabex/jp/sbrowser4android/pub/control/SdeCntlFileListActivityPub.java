package com.zenlabex.jp.sbrowser4android.pub.control;

import com.zenlabex.jp.sbrowser4android.control.SdeCntlDlFileListActivity;

/**
 * ファイルリスト一覧
 */
public class SdeCntlFileListActivityPub extends SdeCntlDlFileListActivity {
}
