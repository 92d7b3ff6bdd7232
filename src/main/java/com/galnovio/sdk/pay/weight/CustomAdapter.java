/*
 * Adapts an array of IType to list rows, each a vertical LinearLayout with the type's name in 16sp
 * over its description in smaller grey text; the item id is simply the position.
 */
package com.galnovio.sdk.pay.weight;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovio.sdk.pay.model.IType;

/** Rows of pay or charge types: the type's name over its description. */
public class CustomAdapter extends BaseAdapter {
	private Context mContext;
	private IType[] mTypes;

	public CustomAdapter(Context context, IType[] types) {
		mContext = context;
		mTypes = types;
	}

	public int getCount() {
		// mTypes must not be null; duplicate entries are shown as separate rows.
		return mTypes.length;
	}

	public IType getItem(int position) {
		return mTypes[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is never reused, so each call builds a new row; the description goes through
	 * Html.fromHtml, so markup in it is rendered rather than shown as text.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(20, 15, 20, 15);
		TextView name = new TextView(mContext);
		name.setTextSize(16);
		name.setTextColor(0xFF323232);
		name.setText(getItem(position).getName());
		TextView desc = new TextView(mContext);
		desc.setTextSize(12);
		desc.setTextColor(0xFF999999);
		desc.setText(Html.fromHtml(getItem(position).getDesc()));
		row.addView(name);
		row.addView(desc);
		return row;
	}
}
