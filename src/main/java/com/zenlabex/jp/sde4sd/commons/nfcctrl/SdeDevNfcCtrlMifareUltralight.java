/*
 * Reads and writes pages of a MIFARE Ultralight tag from the Tag given at construction, driven by
 * parameter maps that come from script. Each call gets its own MifareUltralight handle, connects
 * if it is not already connected, and closes it in a finally block, so no connection outlives a
 * call. Success returns an empty string. Failure returns a localized message from the Context's
 * resources. Page numbers arrive as numeric values, are parsed from their text and truncated to
 * int, and any page outside 0..MAX_PAGE is skipped rather than failing the call. The inherited
 * getString and getBytes helpers convert between bytes and text.
 */
package com.zenlabex.jp.sde4sd.commons.nfcctrl;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * MIFARE Ultralight操作クラス.
 *
 */
class SdeDevNfcCtrlMifareUltralight extends SdeDevNfcCtrlAdapter {

    // ログTAG
    private static final String LOG_TAG = "SdeDevNfcCtrlMifareUltralight";

    /**
     * Highest page number that read and write accept; with the lower bound of 0 this gives 16
     * usable page numbers.
     */
    private static final int MAX_PAGE = 15;
	
    /**
     * Used only to look up the result message strings.
     */
    private Context mContext;
    /**
     * Each read or write gets a new MifareUltralight handle from this tag instead of keeping one
     * between calls.
     */
    private Tag mTag;

    public SdeDevNfcCtrlMifareUltralight(Context context, Tag tag){
        mContext = context;
        mTag = tag;
    }


    /**
     * Expects param "pages" to be a list of page numbers and puts one entry per page read into
     * readData, keyed by Integer page. Returns "" on success and the read-failure message
     * otherwise. Entries already placed in readData stay there even if a later page fails.
     */
    @Override
    public String read(Map<String, Object> param, Map<Object, Object> readData) {
        SdeDevNfcCtrlLog.d(LOG_TAG, "read#IN");

        // 初期化
        MifareUltralight mfu = MifareUltralight.get(mTag);
        // MifareUltralight.get returns null when the tag does not support this technology, so the
        // call fails before any I/O.
        if (mfu == null) {
            SdeDevNfcCtrlLog.d(LOG_TAG, "read#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_read);
        }

        List<Object> pages;
        try{
            // The cast fails only when the value is not a List; element types are not checked
            // here.
            pages = (List<Object>)param.get("pages");
        }catch (ClassCastException e){
            SdeCmnLogTrace.e(LOG_TAG, "read# ClassCastException", e);
            logException(e);
            SdeDevNfcCtrlLog.d(LOG_TAG, "read#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_read);
        }
        // A missing "pages" key fails the read before any connection is made.
        if(pages==null){
            SdeDevNfcCtrlLog.d(LOG_TAG, "read#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_read);
        }

        try{
            // 接続確認
            if (!mfu.isConnected()) {
                // 接続
                mfu.connect();
            }

            // データの読み込み
            for ( Object page  :  pages ){
                // The converted value only serves as a null check; entries that convert to null
                // are skipped.
                Object ret = SdeDevNfcCtrl.fromJsValue(page);
                if(ret==null){
                    continue;
                }
                // For example, 2.0 gives "2.0" and then 2, and 3.7 gives 3. Non-numeric text
                // throws NumberFormatException, which ends the whole loop with the failure
                // message.
                final int _page = (Double.valueOf(page.toString())).intValue();
                if(_page < 0 || _page > MAX_PAGE){
                    continue;
                }
                // readPages returns four consecutive pages starting at _page; the whole block is
                // stored under the start page only.
                String output = getString(mfu.readPages(_page), 4);
                // A page listed twice is read twice, and the later result overwrites the earlier
                // one.
                readData.put(_page,output);
            }
        }catch (IOException e) {
            SdeCmnLogTrace.e(LOG_TAG, "read# IOException", e);
            logException(e);
            SdeDevNfcCtrlLog.d(LOG_TAG, "read#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_read);
        }catch (NumberFormatException e){
            SdeCmnLogTrace.e(LOG_TAG, "read# NumberFormatException", e);
            logException(e);
            SdeDevNfcCtrlLog.d(LOG_TAG, "read#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_read);
        } finally {
            // 接続状態のクローズ
            if (mfu != null && mfu.isConnected()) {
                try {
                    mfu.close();
                } catch (IOException e) {
                    SdeCmnLogTrace.e(LOG_TAG, "read# IOException", e);
                    logException(e);
                }
            }
        }
        SdeDevNfcCtrlLog.d(LOG_TAG, "read#OUT");
        // An empty string tells the caller the read succeeded.
        return "";
    }

    /**
     * Expects param "data" to be a list of maps, each with "page" and "data". The first pass
     * checks every entry before anything is written, so a malformed entry fails the call with no
     * page changed. An I/O error during the second pass can still leave the earlier pages written.
     */
    @Override
    public String write(Map<String, Object> param) {
        SdeDevNfcCtrlLog.d(LOG_TAG, "write#IN");

        // 初期化
        MifareUltralight mfu = MifareUltralight.get(mTag);
        if (mfu == null) {
            SdeDevNfcCtrlLog.d(LOG_TAG, "write#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_write);
        }


        try{
            // A non-List value throws ClassCastException, which the handler below turns into a
            // write failure.
            List<Object> data = (List<Object>)param.get("data");
            if(data==null){
                SdeDevNfcCtrlLog.d(LOG_TAG, "write#OUT");
                return mContext.getResources().getString(R.string.result_msg_failed_to_write);
            }

            // 接続確認
            if (!mfu.isConnected()) {
                // 接続
                mfu.connect();
            }

            // 書き込み前に全データの条件を確認する
            for ( Object obj : data ){
                // An element that is not a Map throws ClassCastException here and fails the whole
                // write.
                @SuppressWarnings("unchecked")
                Map<Object,Object> passwdMap = (Map<Object,Object>)obj;
                if ( passwdMap == null ){
                    SdeDevNfcCtrlLog.d(LOG_TAG, "write#OUT");
                    return mContext.getResources().getString(R.string.result_msg_failed_to_write);
                }
                Object objPage = SdeDevNfcCtrl.fromJsValue(passwdMap.get("page"));
                if ( objPage == null ){
                    SdeDevNfcCtrlLog.d(LOG_TAG, "write#OUT");
                    return mContext.getResources().getString(R.string.result_msg_failed_to_write);
                }
                int page = (Double.valueOf(objPage.toString())).intValue();
                // Out-of-range entries are skipped before their "data" is checked, so they may
                // lack it without failing the call.
                if ( page < 0 || page > MAX_PAGE ){
                    continue;
                }
                Object objData = passwdMap.get("data");
                if ( objData == null ){
                    SdeDevNfcCtrlLog.d(LOG_TAG, "write#OUT");
                    return mContext.getResources().getString(R.string.result_msg_failed_to_write);
                }
            }

            // データの書き込み
            for ( Map<Object,Object> inputdata  : (List<Map<Object,Object>>)(List<?>)data ){
                // Pass one already rejected any entry whose page converts to null, so every
                // in-range entry reaching this line has a value to parse.
                int page = (int)(Double.valueOf(SdeDevNfcCtrl.fromJsValue(inputdata.get("page")).toString())).intValue();
                if(page < 0 || page > MAX_PAGE){
                    continue;
                }
                // writePage writes exactly one 4-byte page, so the data text is converted to 4
                // bytes.
                byte[] byteValue = getBytes(inputdata.get("data").toString(), 4, false);
                mfu.writePage(page, byteValue);
            }

        } catch (IOException e) {
            SdeCmnLogTrace.e(LOG_TAG, "read# IOException", e);
            logException(e);
            SdeDevNfcCtrlLog.d(LOG_TAG, "write#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_write);
        } catch (ClassCastException e) {
            SdeCmnLogTrace.e(LOG_TAG, "read# ClassCastException", e);
            logException(e);
            SdeDevNfcCtrlLog.d(LOG_TAG, "write#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_write);
        }catch (NumberFormatException e){
            SdeCmnLogTrace.e(LOG_TAG, "read# NumberFormatException", e);
            logException(e);
            SdeDevNfcCtrlLog.d(LOG_TAG, "write#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_write);
        } catch (Exception e) {
            SdeCmnLogTrace.e(LOG_TAG, "read# Exception", e);
            logException(e);
            SdeDevNfcCtrlLog.d(LOG_TAG, "write#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_write);
        } finally {
            // 接続状態のクローズ
            if (mfu != null && mfu.isConnected()) {
                try {
                    mfu.close();
                } catch (IOException e) {
                    SdeCmnLogTrace.e(LOG_TAG, "read# IOException", e);
                    logException(e);
                }
            }
        }
        SdeDevNfcCtrlLog.d(LOG_TAG, "write#OUT");
        // An empty string tells the caller the write succeeded.
        return "";
    }


}
