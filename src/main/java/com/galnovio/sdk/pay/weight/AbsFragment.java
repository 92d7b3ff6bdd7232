package com.galnovio.sdk.pay.weight;

import android.app.Activity;
import android.view.View;

/**
 * A screen of the pay SDK built in code; the activity sets mActivity, then calls showView.
 */
public abstract class AbsFragment {
	/**
	 * Must be set before showView, which dereferences it.
	 */
	public Activity mActivity;

	protected abstract View buildView();

	public void showView() {
		mActivity.setContentView(buildView());
	}
}
