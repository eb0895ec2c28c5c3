/*
 * Holds one parsed version-check response as plain fields, which the parser sets through setters
 * and callers read back. A nested type holds each delivered content entry. status and errCode
 * start as empty strings and contents as an empty list, while the app version, profile version and
 * token stay null until set.
 */
package com.zenlabex.jp.sbrowser4android.remote;

import java.util.ArrayList;
import java.util.List;

/**
 * 遠隔管理サーバのバージョンチェック(GetVersion)応答.
 * result.status/errCd と data.appVer/profileVer/token/contents[] を保持する.
 */
public class SdeRemoteManagerEntity {

    /** ステータス(result.status、"fail"で異常). */
    private String status = "";

    /** APIエラーコード(result.errCd、"000"で正常). */
    private String errCode = "";

    /** アプリバージョン(data.appVer). */
    private String appVer;

    /** プロファイルバージョン(data.profileVer). */
    private String profileVer;

    /** トークン(data.token). */
    private String token;

    /** 配信コンテンツ(data.contents). */
    private List<Content> contents = new ArrayList<Content>();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getProfileVer() {
        return profileVer;
    }

    public void setProfileVer(String profileVer) {
        this.profileVer = profileVer;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns the held list itself, so changes a caller makes to it show up in this entity.
     */
    public List<Content> getContents() {
        return contents;
    }

    /**
     * Replaces the list reference, so a null argument makes getContents return null.
     */
    public void setContents(List<Content> contents) {
        this.contents = contents;
    }

    /**
     * 配信コンテンツ1件(data.contents[] の id/ver/assort).
     */
    public static class Content {

        /** コンテンツID(展開先ディレクトリ名). */
        private String id;

        /** コンテンツバージョン. */
        private int ver;

        /** アプリケーション区分(1:コンテンツ 2:共通、応答にない場合は-1). */
        private int assort;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * The version is an int that reads 0 until setVer runs.
         */
        public int getVer() {
            return ver;
        }

        public void setVer(int ver) {
            this.ver = ver;
        }

        public void setAssort(int assort) {
            this.assort = assort;
        }
    }
}
