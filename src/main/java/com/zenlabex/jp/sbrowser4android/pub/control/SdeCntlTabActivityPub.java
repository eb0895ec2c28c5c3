/*
 * Public subclass of SdeCntlTabActivity that adds no behavior.
 */
package com.zenlabex.jp.sbrowser4android.pub.control;

import com.zenlabex.jp.sbrowser4android.control.SdeCntlTabActivity;

public class SdeCntlTabActivityPub extends SdeCntlTabActivity {
}
