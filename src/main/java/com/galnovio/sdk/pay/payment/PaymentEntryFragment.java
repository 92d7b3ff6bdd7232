/*
 * Builds the payment-method chooser as a vertical list. The list holds the hosting
 * PaymentsActivity's header view, a network-payment row, an SMS-payment row and a footer, with
 * one-pixel dividers between them. Each build reads the order amount and payment type from the
 * activity's mPaymentInfo and resets its mType to 0, so the host must be a PaymentsActivity. Row
 * clicks go to listeners that receive this fragment.
 */
package com.galnovio.sdk.pay.payment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnovio.sdk.pay.model.IType;
import com.galnovio.sdk.pay.util.PrefUtil;
import com.galnovio.sdk.pay.util.Utils;
import com.galnovio.sdk.pay.weight.AbsFragment;
import com.galnovio.sdk.pay.weight.CustomTextView;

import java.text.DecimalFormat;

public class PaymentEntryFragment extends AbsFragment {
    /**
     * Lazily created shared fragment; null until instance() is first called.
     */
    private static PaymentEntryFragment instance;

    /**
     * Private, so instance() is the only way to obtain the fragment.
     */
    private PaymentEntryFragment() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two fragments; every later call returns
     * the same object.
     */
    public static synchronized PaymentEntryFragment instance() {
        if (instance == null) {
            instance = new PaymentEntryFragment();
        }
        return instance;
    }

    @Override
    public View buildView() {
        return getChooseEntryView();
    }

    /**
     * 获得支付方式选择界面
     * 
     * @return 支付方式选择界面
     */
    public View getChooseEntryView() {
        ((PaymentsActivity) mActivity).mType = 0;

        LinearLayout lin = new LinearLayout(mActivity);
        lin.setBackgroundColor(Color.WHITE);
        lin.setOrientation(LinearLayout.VERTICAL);

        // The amount is divided by ten for the shown price: getMoney() 50 gives 5.0, which
        // "##0.00" formats as "5.00"; 3 gives "0.30", since the pattern keeps one integer digit.
        float pt = ((PaymentsActivity) mActivity).mPaymentInfo.getOrder().getMoney() / 10f;
        DecimalFormat df = new DecimalFormat("##0.00");
        String priceToPaysString = df.format(pt);
        // ReuseUpperView is an inner class, so it is created through the activity instance.
        PaymentsActivity.ReuseUpperView reuseUpperView = ((PaymentsActivity) mActivity).new ReuseUpperView(
                ((PaymentsActivity) mActivity).getApplicationContext());
        reuseUpperView.setVisibility(View.VISIBLE);
        lin.addView(reuseUpperView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The raw amount fills %d and the formatted price fills %s; for 50 that is 50 and "5.00".
        String newCard = String
                .format("联网支付<br /><small>%d星河券（价值%s元）</small><br/>"
                        + "<small><small><font color='#999999'>支持支付宝,手机充值卡,星河券等</color></small></small>",
                        ((PaymentsActivity) mActivity).mPaymentInfo.getOrder().getMoney(),
                        priceToPaysString);

        // One arrow drawable is shared as the right-hand icon of both rows.
        Drawable arrow = Utils.getDrawableFromFile("more.png");

        CustomTextView mainPayView = new CustomTextView(mActivity, 0);
        mainPayView.setTextColor(0xFF323232);
        mainPayView.setText(Html.fromHtml(newCard));
        mainPayView.setPadding(20, 0, 0, 0);
        mainPayView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
        mainPayView.setOnClickListener(new NetPaymentClickListener(this));

        // the SMS pay type, or null when it is not available
        IType smsType = null;
        // Takes the first available type whose id is "sms"; putting the literal first avoids a
        // null pointer on a null id.
        for (IType type : PrefUtil.getAvailablePayType(mActivity,
                ((PaymentsActivity) mActivity).mPaymentInfo.getPaymentType())) {
            if ("sms".equals(type.getId())) {
                smsType = type;
                break;
            }
        }
        CustomTextView smsPayView = new CustomTextView(mActivity, 1);
        smsPayView.setTextColor(0xFF323232);
        // Without the SMS type (the channels synced since the screen opened) its row is hidden.
        smsPayView.setVisibility(smsType == null ? View.GONE : View.VISIBLE);
        // An empty text is used when the type is absent, since the row is then gone.
        smsPayView.setText(Html.fromHtml(smsType == null ? "" : smsType.getDesc()));
        smsPayView.setPadding(20, 0, 0, 0);
        smsPayView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
        smsPayView.setOnClickListener(new SmsPaymentClickListener(this));

        ImageView topDivider = new ImageView(mActivity);
        topDivider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        topDivider.setBackgroundColor(0xFF000000);

        ImageView middleDivider = new ImageView(mActivity);
        middleDivider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        middleDivider.setBackgroundColor(0xFF000000);

        ImageView bottomDivider = new ImageView(mActivity);
        bottomDivider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bottomDivider.setBackgroundColor(0xFF000000);

        // The order of these addView calls fixes the on-screen order, top to bottom.
        lin.addView(topDivider);
        lin.addView(mainPayView);
        lin.addView(middleDivider);
        lin.addView(smsPayView);
        lin.addView(bottomDivider);
        lin.addView(Utils.generateFooterView(mActivity));
        return lin;
    }
}
