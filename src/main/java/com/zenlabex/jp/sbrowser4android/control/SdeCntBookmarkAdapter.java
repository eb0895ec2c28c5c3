/*
 * Binds bookmark maps to list rows through SimpleAdapter and, for each row view, recolours both
 * lines with the default text colour when the first line's text splits on "!!!" into no parts.
 */
package com.zenlabex.jp.sbrowser4android.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TwoLineListItem;

import com.zenlabex.jp.sbrowser4android.R;

import java.util.List;
import java.util.Map;

/**
 * List adapter for bookmark entries.
 *
 */
public class SdeCntBookmarkAdapter extends SimpleAdapter {
	
	private static int count;
	private int defaultBookmark; 
	private Context context;

	public SdeCntBookmarkAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int defBookmarkNum) {
		super(context, data, resource, from, to);
		this.defaultBookmark = defBookmarkNum;
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 View v = super.getView(position, convertView, parent) ;
		 int blackColor = context.getResources().getColor(R.color.default_text_color);
		 TwoLineListItem tlie = (TwoLineListItem) v;
		 // Length is zero only when the text is made entirely of "!!!" runs, such as "!!!"; an
		 // empty title splits into one empty part and keeps the layout colours.
		 int lenth = ((String)(tlie.getText1().getText())).split("!!!").length;
		 if(lenth == 0){
			 tlie.getText1().setTextColor(blackColor);
			 tlie.getText2().setTextColor(blackColor);
		 }
		 return v;
	}

}
