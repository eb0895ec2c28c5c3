/*
 * Reads and writes MIFARE Classic blocks on an NFC tag, driven by parameter maps that hold sector
 * numbers, block indexes within each sector, optional key A or key B text, and block data. Both
 * read and write take a fresh MifareClassic from the stored tag and connect it. They authenticate
 * each requested sector through authenticateSectorWithKey before touching its blocks, and close
 * the connection in a finally block. Sectors and blocks outside the card's range are skipped
 * silently, while missing fields, bad casts, unparsable numbers, failed authentication and I/O
 * errors end the call. Each method returns an empty string on success and a localized failure
 * message otherwise.
 */
package com.zenlabex.jp.sde4sd.commons.nfcctrl;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for one discovered tag: the context is used only to look up result messages, and the tag
 * is wrapped as MifareClassic again on each call.
 */
class SdeDevNfcCtrlMifareClassic extends SdeDevNfcCtrlAdapter {

    private static final String LOG_TAG = "SdeDevNfcCtrlMifareClassic";

    private Context mContext;

    private Tag mTag;

    public SdeDevNfcCtrlMifareClassic(Context context, Tag tag) {
        mContext = context;
        mTag = tag;
    }

    @Override
    public String read(Map<String, Object> param, Map<Object, Object> resultMap) {
        String funcName = "read";
        SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#IN");

        MifareClassic mifare = null;
        // MifareClassic.get returns null when the tag does not support this technology, so such a
        // tag fails here before any connection is opened.
        mifare = MifareClassic.get(mTag);
        if (mifare == null) {
            SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_read);
        }

        // Results are collected here first and copied into resultMap only after every requested
        // sector succeeds, so any failing return leaves resultMap unchanged; keys are sector
        // numbers mapping to block-index-to-text maps.
        Map<Integer, Map<Integer, String>> sectorDataRslt = new HashMap<Integer, Map<Integer, String>>();
        try {
            if (!mifare.isConnected()) {
                mifare.connect();
            }

            int maxSector = mifare.getSectorCount();

            // Each element is expected to be a map with "sector", "blocks" and optional
            // "keya"/"keyb"; a missing list fails the whole read, and a value of another type
            // throws ClassCastException, caught below.
            List rParamSectorBlock = (List) param.get("sectorblocks");
            if (rParamSectorBlock == null) {
                SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
                return mContext.getResources().getString(R.string.result_msg_failed_to_read);
            }
            for (Object objPParam : rParamSectorBlock) {
                Map<String, Object> mapPParam = (Map<String, Object>)objPParam;

                Object objSector = SdeDevNfcCtrl.fromJsValue(mapPParam.get("sector"));
                if (objSector == null) {
                    SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
                    return mContext.getResources().getString(R.string.result_msg_failed_to_read);
                }
                // Numbers are parsed from their text through Double, so "3" and "3.0" both give 3
                // and "3.9" truncates to 3; text that is not a number throws
                // NumberFormatException.
                int targetSector = Double.valueOf(objSector.toString()).intValue();
                // An out-of-range sector is skipped without error, so it simply has no entry in
                // the result.
                if (0 > targetSector || maxSector <= targetSector) {
                    continue;
                }
                // Absolute address of the sector's first block; block indexes in the request are
                // relative to it.
                int firstTargetBlock = mifare.sectorToBlock(targetSector);

                List rParamBlock = (List) mapPParam.get("blocks");
                if (rParamBlock == null) {
                    SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
                    return mContext.getResources().getString(R.string.result_msg_failed_to_read);
                }

                // Each sector must be authenticated before its blocks can be read; a rejected key
                // aborts the whole read and discards blocks already read from earlier sectors.
                if (!authenticateSectorWithKey(mifare, targetSector, mapPParam)) {
                    SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
                    return mContext.getResources().getString(R.string.result_msg_failed_to_read);
                }

                // Reusing an existing map lets the same sector appear in several request entries:
                // their blocks merge, and a repeated block index overwrites the earlier text.
                Map<Integer, String> blockDataRslt = sectorDataRslt.get(targetSector);
                if (blockDataRslt == null) {
                    blockDataRslt = new HashMap<Integer, String>();
                    sectorDataRslt.put(targetSector, blockDataRslt);
                }
                for (Object oBlock : rParamBlock) {
                    if (SdeDevNfcCtrl.fromJsValue(oBlock) == null) {
                        SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
                        return mContext.getResources().getString(R.string.result_msg_failed_to_read);
                    }
                    int targetBlock = Double.valueOf(oBlock.toString()).intValue();
                    // Valid indexes run from 0 to the sector's block count minus one, and that
                    // count can differ between sectors on larger cards; other indexes are skipped.
                    if (0 > targetBlock || mifare.getBlockCountInSector(targetSector) <= targetBlock) {
                        continue;
                    }

                    // For example, with four-block sectors, sector 2 starts at block 8, so
                    // relative block 1 reads address 9.
                    int blockAddr = firstTargetBlock + targetBlock;
                    byte[] data = mifare.readBlock(blockAddr);
                    String strData = getString(data);

                    blockDataRslt.put(targetBlock, strData);
                }
            }

            // 戻り値の設定
            for (Map.Entry<Integer, Map<Integer, String>> entry : sectorDataRslt.entrySet()) {
                resultMap.put(entry.getKey(), entry.getValue());
            }
        } catch (ClassCastException e) {
            SdeCmnLogTrace.e(LOG_TAG, funcName + "# ClassCastException", e);
            logException(e);
            SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_read);
        } catch (NumberFormatException e) {
            SdeCmnLogTrace.e(LOG_TAG, funcName + "# NumberFormatException", e);
            logException(e);
            SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_read);
        } catch (IOException e) {
            SdeCmnLogTrace.e(LOG_TAG, funcName + "# IOException", e);
            logException(e);
            SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_read);
        } catch (Exception e) {
            SdeCmnLogTrace.e(LOG_TAG, funcName + "# Exception", e);
            logException(e);
            SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_read);
        } finally {
            // Runs on every exit from the try, including the early failure returns, so the tag
            // connection is released; a close error is only logged and does not change the
            // returned result.
            if (mifare != null && mifare.isConnected()) {
                try {
                    mifare.close();
                } catch (IOException e) {
                    SdeCmnLogTrace.e(LOG_TAG, funcName + "# IOException", e);
                    logException(e);
                }
            }
        }

        SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
        // An empty string signals success, with the read data left in resultMap.
        return "";
    }

    @Override
    public String write(Map<String, Object> param) {
        String funcName = "write";
        SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#IN");

        MifareClassic mifare = null;
        mifare = MifareClassic.get(mTag);
        if (mifare == null) {
            SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_write);
        }

        List sectorDataList = null;
        try {
            // Each element is expected to be a sector map with "sector", optional keys and a
            // "data" list of block maps holding "block" and "data".
            sectorDataList = (List) param.get("data");
        } catch (ClassCastException e) {
            SdeCmnLogTrace.e(LOG_TAG, funcName + "# ClassCastException", e);
            logException(e);
            SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_write);
        }
        if (sectorDataList == null) {
            SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_write);
        }
        try {
            if (!mifare.isConnected()) {
                mifare.connect();
            }
            // The first pass only validates, so a structural error is found before any block is
            // written and a malformed request leaves the tag untouched.
            int maxSector = mifare.getSectorCount();
            for (Object oSecData : sectorDataList) {
                Map<String, Object> sectorDataMap = (Map<String, Object>)oSecData;
                if (sectorDataMap == null) {
                    SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
                    return mContext.getResources().getString(R.string.result_msg_failed_to_write);
                } else {
                    Object objSector = SdeDevNfcCtrl.fromJsValue(sectorDataMap.get("sector"));
                    if (objSector == null) {
                        SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
                        return mContext.getResources().getString(R.string.result_msg_failed_to_write);
                    }
                    int targetSector = Double.valueOf(objSector.toString()).intValue();
                    if (0 > targetSector || maxSector <= targetSector) {
                        continue;
                    }
                    List blockDataList = (List)sectorDataMap.get("data");
                    if (blockDataList == null) {
                        SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
                        return mContext.getResources().getString(R.string.result_msg_failed_to_write);
                    } else {
                        for (Object oBData : blockDataList) {
                            Map<String, Object> blockDataMap = (Map<String, Object>)oBData;
                            Object objBlock = SdeDevNfcCtrl.fromJsValue(blockDataMap.get("block"));
                            if (objBlock == null) {
                                SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
                                return mContext.getResources().getString(R.string.result_msg_failed_to_write);
                            }
                            int targetBlock = Double.valueOf(objBlock.toString()).intValue();
                            // Data is required only for blocks that will actually be written;
                            // out-of-range blocks may lack it because the second pass skips them.
                            if (0 <= targetBlock && mifare.getBlockCountInSector(targetSector) > targetBlock) {
                                if (blockDataMap.get("data") == null) {
                                    SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
                                    return mContext.getResources().getString(R.string.result_msg_failed_to_write);
                                }
                            }
                        }
                    }
                }
            }

            // The second pass authenticates and writes; the fields it reads were already checked
            // in the first pass, so the null tests are not repeated.
            for (Object oSecData : sectorDataList) {
                Map<String, Object> sectorDataMap = (Map<String, Object>)oSecData;
                Object objSector = SdeDevNfcCtrl.fromJsValue(sectorDataMap.get("sector"));
                int targetSector = Double.valueOf(objSector.toString()).intValue();
                if (0 > targetSector || maxSector <= targetSector) {
                    continue;
                }
                int firstTargetBlock = mifare.sectorToBlock(targetSector);

                List blockDataList = (List) sectorDataMap.get("data");

                // A rejected key here returns failure after earlier sectors in the list have
                // already been written, and those writes are not undone.
                if (!authenticateSectorWithKey(mifare, targetSector, sectorDataMap)) {
                    SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
                    return mContext.getResources().getString(R.string.result_msg_failed_to_write);
                }

                for (Object oBData : blockDataList) {
                    Map<String, Object> blockDataMap = (Map<String, Object>)oBData;
                    Object objBlock = SdeDevNfcCtrl.fromJsValue(blockDataMap.get("block"));
                    int targetBlock = Double.valueOf(objBlock.toString()).intValue();
                    if (0 <= targetBlock && mifare.getBlockCountInSector(targetSector) > targetBlock) {
                        int blockAddr = firstTargetBlock + targetBlock;
                        // The data value's text is converted by getBytes, with
                        // MifareClassic.BLOCK_SIZE, sixteen bytes, as the length argument.
                        mifare.writeBlock(blockAddr, getBytes(blockDataMap.get("data").toString(), MifareClassic.BLOCK_SIZE, false));
                    }
                }
            }
        } catch (IOException e) {
            SdeCmnLogTrace.e(LOG_TAG, funcName + "# IOException", e);
            logException(e);
            SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_write);
        } catch (ClassCastException e) {
            SdeCmnLogTrace.e(LOG_TAG, funcName + "# ClassCastException", e);
            logException(e);
            SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_write);
        } catch (NumberFormatException e) {
            SdeCmnLogTrace.e(LOG_TAG, funcName + "# NumberFormatException", e);
            logException(e);
            SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_write);
        } catch (Exception e) {
            SdeCmnLogTrace.e(LOG_TAG, funcName + "# Exception", e);
            logException(e);
            SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
            return mContext.getResources().getString(R.string.result_msg_failed_to_write);
        } finally {
            // Same cleanup as in read: the connection opened above is closed on success and on
            // every failure return inside the try.
            if (mifare != null && mifare.isConnected()) {
                try {
                    mifare.close();
                } catch (IOException e) {
                    SdeCmnLogTrace.e(LOG_TAG, funcName + "# IOException", e);
                    logException(e);
                }
            }
        }

        SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
        return "";
    }

    /**
     * Picks the key from targetData: keya wins if present and is used as key A, otherwise keyb is
     * used as key B, and with neither, MifareClassic.KEY_DEFAULT is tried as key A. Returns the
     * tag's authentication result, and I/O errors pass up to read or write, which catch them.
     */
    private boolean authenticateSectorWithKey(MifareClassic mfc, int sector, Map<String, Object> targetData) throws IOException { // セクタ範囲チェック済み
        String funcName = "authenticateSectorWithKey";
        SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#IN sector:" + sector);

        boolean authenticate = false;
        boolean keyTypeA = true;
        Object objKeya = SdeDevNfcCtrl.fromJsValue(targetData.get("keya"));
        Object objKeyb = SdeDevNfcCtrl.fromJsValue(targetData.get("keyb"));
        byte[] key = null;
        if (objKeya == null) {
            if (objKeyb == null) {
                key = MifareClassic.KEY_DEFAULT;
            } else {
                keyTypeA = false;
            }
        }
        if (key == null) { // キー指定あり
            // Key text is converted by getBytes with the default key's length, six bytes, as the
            // length argument; objKeya is non-null whenever keyTypeA is still true here, because
            // the no-key case has already set key.
            key = getBytes((keyTypeA ? objKeya.toString() : objKeyb.toString()), MifareClassic.KEY_DEFAULT.length, false);
        }

        authenticate = keyTypeA ?
                mfc.authenticateSectorWithKeyA(sector, key) : mfc.authenticateSectorWithKeyB(sector, key);

        SdeDevNfcCtrlLog.d(LOG_TAG, funcName + "#OUT");
        return authenticate;
    }
}
