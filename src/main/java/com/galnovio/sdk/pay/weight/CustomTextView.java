package com.galnovio.sdk.pay.weight;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** A clickable row of text; index is the row's place, kept as its view id. */
public class CustomTextView extends TextView {
	public CustomTextView(Context context, int index) {
		super(context);
		// The view id is the row's index, so getId gives back its place.
		setId(index);
		setClickable(true);
		setFocusable(true);
		setMinHeight(90);
		setTextSize(16);
		setGravity(Gravity.CENTER_VERTICAL);
	}
}
