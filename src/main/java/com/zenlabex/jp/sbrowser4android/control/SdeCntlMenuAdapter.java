/*
 * ArrayAdapter that shows each SdeCntlMenuInfo as a row built from the menu_list_inner layout. It
 * puts the item's icon resource and name into the row's image and text views, and reuses a
 * recycled row when the list offers one.
 */
package com.zenlabex.jp.sbrowser4android.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlabex.jp.sbrowser4android.R;

import java.util.List;

public class SdeCntlMenuAdapter extends ArrayAdapter<SdeCntlMenuInfo> {

	/**
	 * Obtained once from the context in the constructor and reused for every inflated row.
	 */
	private LayoutInflater mLayoutInflater;

	public SdeCntlMenuAdapter(Context context, int textviewResourceID, List<SdeCntlMenuInfo> list) {
		super(context, textviewResourceID, list);
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	     // prepare view for 1 row
	     View view = null;
         if(convertView == null){
        	  // A new row is inflated only when no recycled view is offered. A recycled row is
        	  // refilled below, so every view must be set on every call.
        	  view = mLayoutInflater.inflate(R.layout.menu_list_inner, null);
         }else {
        	  view = convertView;
         }
	     // get a data at the position
	     SdeCntlMenuInfo menuinfo = getItem(position);

	     // set data into view
	     // pictogram
	     ImageView iconView = (ImageView)view.findViewById(R.id.menu_icon);
	     // getIcon must return a drawable resource id.
	     iconView.setImageResource(menuinfo.getIcon());

	     // pictogram text
	     TextView nameView = (TextView)view.findViewById(R.id.menu_name);
	     nameView.setText(menuinfo.getName());

	     return view;
    }
}
