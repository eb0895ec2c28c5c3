/*
 * Holder that Gson turns into the OS JSON; its field names become the keys os_info and os_ver.
 */
package com.zenlabex.jp.sde4sd.commons.osinformation;

import android.os.storage.StorageManager;

/**
 * OS情報を返却するJSON
 */
public class OsInformationJson {
  private String os_info;
  private String os_ver;
  private StorageManager storageManager;

  public OsInformationJson(){

  }

  public OsInformationJson(String os_info,String os_ver){
    this.os_info = os_info;
    this.os_ver = os_ver;
  }
}
