package com.galnovio.sdk.pay.chargement;

import android.view.View;

final class ChargeTypeClickListener implements View.OnClickListener {
    private ChargeActivity activity;

    private ChargeTypeClickListener(ChargeActivity activity) {
        this.activity = activity;
    }

    ChargeTypeClickListener(ChargeActivity activity, byte b) {
        this(activity);
    }

    @Override
    public final void onClick(View v) {
        activity.mViewStacks.push(activity.mType);
        activity.showTypeListView(false);
    }
}
