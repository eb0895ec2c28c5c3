/*
 * Public subclass of SdeCntlPopupActivity that adds no behavior.
 */
package com.zenlabex.jp.sbrowser4android.pub.control;

import com.zenlabex.jp.sbrowser4android.control.SdeCntlPopupActivity;

public class SdeCntlPopupActivityPub extends SdeCntlPopupActivity {
}
