/*
 * Forwards an operation-log request from the web side to SdeCmnLogOperation.outputOperation,
 * passing the app context with the log detail, content id and user id read from the parameters,
 * and returns that call's boolean result unchanged.
 */
package com.zenlabex.jp.sde4sd.commons.logoperation;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFBase;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogOperation;

public class SdeLogOperation extends SdeCmnIFBase {

    public boolean logoperation(SdeCmnIFParam argsif) {
        String contentsid = argsif.getStringParam("contentsid");
        String userid = argsif.getStringParam("userid");
        String logdetail = argsif.getStringParam("logdetail");
        return SdeCmnLogOperation.outputOperation(sdeGetContext(), logdetail, contentsid, userid);
    }

}
