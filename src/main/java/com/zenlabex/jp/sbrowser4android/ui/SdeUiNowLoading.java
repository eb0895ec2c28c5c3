/*
 * A progress dialog with static fields that every instance shares: a loading message and a shown
 * flag; setMessage only passes through.
 */
package com.zenlabex.jp.sbrowser4android.ui;

import android.app.ProgressDialog;
import android.content.Context;

public class SdeUiNowLoading extends ProgressDialog
{
	public static String loadingMessage = "";
    public static boolean isLoadingPageShow = false;

	public SdeUiNowLoading(Context context)
	{
		super(context);
	}
	
	@Override
	public void setMessage(CharSequence message)
	{
	    super.setMessage(message);
	}
}
