/*
 * Builds the payment-method screen for ChargeActivity: a list of the available charge types under
 * a header holding a subtitle and a hidden tip. A click on a type row goes straight to selectType
 * when the user is logged in and the payment info has a user; otherwise it starts a login, passing
 * this fragment and the clicked position to the callback. selectType writes the chosen id into the
 * activity's mType, maintains its mViewStacks and asks the activity to show that type's view.
 * showView reads the activity's error state to decide whether the tip is shown.
 */
package com.galnovio.sdk.pay.chargement;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.pay.model.IType;
import com.galnovio.sdk.pay.model.TypeFactory;
import com.galnovio.sdk.pay.util.PrefUtil;
import com.galnovio.sdk.pay.util.Utils;
import com.galnovio.sdk.pay.weight.AbsFragment;
import com.galnovio.sdk.pay.weight.CustomAdapter;
import com.galnovio.sdk.uc.GfanUCenter;

public class ChargeTypeListFragment extends AbsFragment implements OnItemClickListener {
	
	private ListView listView;
	/**
	 * Filled by buildView, so clicks need the view built first; entry i sits at list position i +
	 * 1 because the header takes position 0.
	 */
	private IType[] types;
	private TextView tipView;

	/**
	 * Pushes the "null" marker only when the stack is empty, no type is chosen yet, or the top
	 * entry is not already "null", so repeated selections never stack duplicate markers. The
	 * position must be at least 1.
	 */
	final void selectType(int position) {
		if (((ChargeActivity) mActivity).mType == null || ((ChargeActivity) mActivity).mViewStacks.empty()) {
			((ChargeActivity) mActivity).mViewStacks.push("null");
		} else if (!((ChargeActivity) mActivity).mViewStacks.empty()
				&& !((ChargeActivity) mActivity).mViewStacks.peek().equals("null")) {
			((ChargeActivity) mActivity).mViewStacks.push("null");
		}
		// position 0 is the header view
		((ChargeActivity) mActivity).mType = types[position - 1].getId();
		if (BaseUtils.sDebug) {
			Log.i("pay", ((ChargeActivity) mActivity).mType);
		}
		// A fresh choice is being made, so any earlier failure tip is hidden.
		tipView.setVisibility(View.GONE);
		((ChargeActivity) mActivity).showViewByType(((ChargeActivity) mActivity).mType);
	}

	private static ChargeTypeListFragment sInstance;

	/**
	 * Lazily creates one shared instance and returns it on every later call; synchronized so
	 * concurrent first calls cannot create two.
	 */
	public static synchronized ChargeTypeListFragment instance() {
		if (sInstance == null) {
			sInstance = new ChargeTypeListFragment();
		}

		return sInstance;
	}

	private ChargeTypeListFragment() {
	}

	@Override
	protected View buildView() {
		View subTitleView = Utils.initSubTitle(mActivity, "选择充值方式");
		// Ids 1 and 2 let the RelativeLayout rules refer to these views; the tip is placed below
		// id 1.
		subTitleView.setId(1);

		tipView = new TextView(mActivity);
		tipView.setId(2);
		tipView.setPadding(10, 10, 10, 10);
		tipView.setTextColor(0xFF323232);
		tipView.setBackgroundColor(0xFF94C8E4);
		tipView.setTextSize(12f);
		RelativeLayout.LayoutParams tipLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tipLp.addRule(RelativeLayout.BELOW, 1);
		tipView.setLayoutParams(tipLp);

		RelativeLayout layout = new RelativeLayout(mActivity);
		layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT));
		layout.addView(subTitleView);
		layout.addView(tipView);

		listView = new ListView(mActivity);
		// The whole header layout becomes list position 0.
		listView.addHeaderView(layout, null, true);
		listView.addFooterView(Utils.generateFooterView(mActivity), null, true);
		listView.setBackgroundColor(0xFFFFFFFF);
		// cacheColorHint与背景同色，避免滚动重绘时背景变黑
		listView.setCacheColorHint(0xFFFFFFFF);
		listView.setOnItemClickListener(this);

		types = PrefUtil.getAvailableChargeType(mActivity, false);

		listView.setAdapter(new CustomAdapter(mActivity, types));
		return listView;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, final int position,
			long id) {
		// Position 0 is the header holding the subtitle and tip, the last one the footer; clicking
		// them selects nothing.
		if (position == 0 || position > types.length) {
			return;
		}
		if (PrefUtil.isLogin(((ChargeActivity) mActivity).getApplicationContext())
				&& ((ChargeActivity) mActivity).mPaymentInfo.getUser() != null) {
			selectType(position);
		} else {
			GfanUCenter.login(mActivity, new ChargeTypeLoginCallback(this, position));
		}
	}

	@Override
	public void showView() {
		super.showView();
		// The tip names the type in mType; supportChargeType picks between saying that method
		// failed and saying it is no longer available.
		if (((ChargeActivity) mActivity).hasError()) {
			IType type = TypeFactory.factory(((ChargeActivity) mActivity).mType);
			String err = type.getName();
			
			if (PrefUtil.supportChargeType(mActivity, ((ChargeActivity) mActivity).mType)) {
				tipView.setText(String.format("提示：您的%s方式失败了，请更换充值方式。", err));
			} else {
				tipView.setText(String.format("提示：您的%s方式不可用了，请更换充值方式。", err));
			}
			
			tipView.setVisibility(View.VISIBLE);
		} else {
			tipView.setVisibility(View.GONE);
		}
	}
}
