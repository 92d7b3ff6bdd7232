/*
 * Stores the index picked in the card-type choice dialog in the fragment's mCheckedId, for the
 * fragment to read later.
 */
package com.galnovio.sdk.pay.chargement;

import android.content.DialogInterface;

/**
 * 充值卡类型选择事件监听
 */
final class PhoneCardChoiceListener implements DialogInterface.OnClickListener {
    private PhoneCardFragment fragment;

    PhoneCardChoiceListener(PhoneCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.mCheckedId = which;
    }
}
