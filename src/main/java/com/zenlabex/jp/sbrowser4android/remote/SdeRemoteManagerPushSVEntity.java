/*
 * Holds one parsed push-server login response; status starts as an empty string, while the session
 * ID and key stay null until their setters run.
 */
package com.zenlabex.jp.sbrowser4android.remote;

/**
 * プッシュ配信サーバのログイン(PushLogin)応答.
 * result.status/sessionId/secretKey を保持する.
 */
public class SdeRemoteManagerPushSVEntity {

    /** ステータス("0"で正常). */
    private String status = "";

    /** セッションID. */
    private String sessionId;

    /** 暗号鍵(result.secretKey). */
    private String sercretKey;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSercretKey(String sercretKey) {
        this.sercretKey = sercretKey;
    }
}
