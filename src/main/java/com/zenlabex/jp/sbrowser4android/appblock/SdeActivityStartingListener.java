/*
 * Callback that receives process IDs and a lock flag; SdeActivityStartingHandler implements it.
 */
package com.zenlabex.jp.sbrowser4android.appblock;

import java.util.List;

/**
 * プロセス監視リスナー
 * サービスからの起動で、フォアグラウンドのアプリが禁止かどうか判定する。
 */
public interface SdeActivityStartingListener{
    public void onActivityStarting(List<Integer> pids, boolean isLock);
}
