package com.galnovio.sdk.pay.chargement;

import android.view.View;
import android.widget.TextView;

import com.galnovio.sdk.pay.net.ApiTask.TaskHandler;
import com.galnovio.sdk.pay.weight.AbsFragment;

import org.apache.http.HttpResponse;

/** Phone-card charge page (being written). */
public class PhoneCardFragment extends AbsFragment implements TaskHandler {
	private static PhoneCardFragment sInstance;
	int mCheckedId;

	private PhoneCardFragment() {
	}

	public static synchronized PhoneCardFragment instance() {
		if (sInstance == null) {
			sInstance = new PhoneCardFragment();
		}
		return sInstance;
	}

	@Override
	protected View buildView() {
		TextView text = new TextView(mActivity);
		text.setText("手机充值卡");
		return text;
	}

	public Object onPreHandle(int requestCode, HttpResponse response) {
		return null;
	}

	public void onSuccess(int requestCode, Object result) {
	}

	public void onError(int requestCode, int errorCode) {
	}
}
