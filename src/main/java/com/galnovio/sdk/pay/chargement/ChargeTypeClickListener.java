/*
 * Opens the charge-type list after pushing the current type, so that a later pop of the view stack
 * returns to that type.
 */
package com.galnovio.sdk.pay.chargement;

import android.view.View;

final class ChargeTypeClickListener implements View.OnClickListener {
    private ChargeActivity activity;

    ChargeTypeClickListener(ChargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.mViewStacks.push(activity.mType);
        activity.showTypeListView(false);
    }
}
