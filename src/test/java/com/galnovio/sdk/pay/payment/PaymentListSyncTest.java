/*
 * Tests of the payment list and of the chain handlers that sync pay channels, charge channels and
 * stored SMS records with PayServer. Each test resets the device and initialises GfanPay, opens
 * PaymentsActivity through GfanPay or directly with a PaymentInfo, settles, then compares the
 * names in the list with what the server was told to offer. names and find are reused by
 * ChargeTypeAndGTest.
 */
package com.galnovio.sdk.pay.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovio.sdk.pay.GfanPay;
import com.galnovio.sdk.pay.GfanPayCallback;
import com.galnovio.sdk.pay.model.IType;
import com.galnovio.sdk.pay.model.Order;
import com.galnovio.sdk.pay.model.PaymentInfo;
import com.galnovio.sdk.pay.net.chain.Handler;
import com.galnovio.sdk.pay.net.chain.SmsFileFilter;
import com.galnovio.sdk.pay.net.chain.SyncPayChannelHandler;
import com.galnovio.sdk.pay.util.Utils;
import com.galnovio.sdk.uc.User;

import host.Device;
import host.PayServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentListSyncTest {
	/**
	 * The full list in display order: vouchers first, then the three charge types.
	 */
	static final List<String> ALL = Arrays.asList("机锋券", "支付宝", "G币兑换", "手机充值卡");
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		GfanPay.getInstance(ctx).init();
	}

	@Test
	public void paymentOpensNetworkListWithVouchersAndChargeTypes() {
		PayServer.setPayChannels("jifengquan");
		GfanPay.getInstance(ctx).pay(new Order("55个元宝", "55个元宝", 550, "o-2"), new GfanPayCallback() {
			public void onSuccess(User user, Order order) {
			}

			public void onError(User user) {
			}
		});
		Device.settle();
		Activity pay = Device.top();
		find(pay.getWindow().getDecorView(), "联网支付").performClick();
		Device.settle();
		assertEquals(ALL, names(pay));
		// Opening the network list must cost exactly one pay channel request.
		assertEquals(1, PayServer.requests("paychannels"));
		// back on the entry screen, the SMS row is gone with the synced channels
		pay.onBackPressed();
		assertEquals(null, find(pay.getWindow().getDecorView(), "短信支付"));
	}

	@Test
	public void listFollowsPaymentTypeAndSmsChannel() {
		assertEquals(ALL, names(list("overage")));
		Device.settle();
		PayServer.setPayChannels("jifengquan");
		GfanPay.getInstance(ctx).init();
		PaymentsActivity sms = list("sms");
		// Before settling, an sms payment shows only the SMS row; once the sync has settled, the
		// full list.
		assertEquals(Arrays.asList("短信支付"), names(sms));
		Device.settle();
		assertEquals(ALL, names(sms));
	}

	@Test
	public void syncChangesStoredListsAndFailedSyncKeepsThem() throws Exception {
		PayServer.setChargeChannels("alipay");
		PaymentsActivity first = list("all");
		assertEquals(ALL, names(first));
		Device.settle();
		// The stored lists show everything until the charge channel sync settles; after that only
		// vouchers and alipay remain.
		assertEquals(Arrays.asList("机锋券", "支付宝"), names(first));
		GfanPay.getInstance(ctx).init();
		PayServer.stop();
		try {
			PaymentsActivity again = list("all");
			Device.settle();
			// With the server stopped, a new screen must keep the lists stored by the last good
			// sync.
			assertEquals(Arrays.asList("机锋券", "支付宝"), names(again));
		} finally {
			PayServer.start();
		}
	}

	@Test
	public void storedSmsRecordIsUploadedAndDeletedWhileRefusedOneStays() throws Exception {
		Utils.writeSmsInfoPayment(ctx, "ninjawar2013,55个元宝,550,sms,prirato,7");
		Utils.writeSmsInfoPayment(ctx, "nokey,55个元宝,550,sms,prirato,7");
		PaymentsActivity pay = list("overage");
		Device.settle();
		// Both records are posted, the server keeps only one, and only the refused record's file
		// is left behind.
		assertEquals(2, PayServer.requests("smspayment"));
		assertEquals(1, PayServer.smsRecords().size());
		assertEquals("ninjawar2013,55个元宝,550,sms,prirato,7", PayServer.smsRecords().get(0));
		File[] left = ctx.getFilesDir().listFiles(new SmsFileFilter());
		assertEquals(1, left.length);
		assertTrue(new String(Files.readAllBytes(left[0].toPath()), "UTF-8").startsWith("nokey,"));
		// The charge channel sync must still run once after the SMS posting.
		assertEquals(1, PayServer.requests("chargechannels"));
		assertEquals(ALL, names(pay));
	}

	@Test
	public void secondChainWaitsForTheRunningSync() throws Exception {
		final int[] finished = {0};
		SyncPayChannelHandler first = new SyncPayChannelHandler(ctx);
		SyncPayChannelHandler second = new SyncPayChannelHandler(ctx);
		for (SyncPayChannelHandler link : new SyncPayChannelHandler[] {first, second}) {
			link.setSuccessor(new Handler(ctx) {
				public void handleRequest() {
					finished[0]++;
				}
			});
			// The second chain starts right after the first, while the first sync may still be
			// running.
			link.handleRequest();
		}
		Thread.sleep(300);
		Device.settle();
		assertEquals(2, finished[0]);
		// Both successors must run while the server sees only one pay channel request.
		assertEquals(1, PayServer.requests("paychannels"));
	}

	/** The network list of a payment of the given type, for a logged-out user. */
	private PaymentsActivity list(String paymentType) {
		PaymentInfo info = new PaymentInfo(new Order("55个元宝", "55个元宝", 550, "o-2"), null, Device.APPKEY,
				"prirato", paymentType);
		Intent intent = new Intent(ctx, PaymentsActivity.class).putExtra(GfanPay.EXTRA_PAYMENT_INFO, info);
		PaymentsActivity pay = Robolectric.buildActivity(PaymentsActivity.class, intent).setup().get();
		if (pay.mType != 1) {
			pay.showNetPaymentView();
		}
		return pay;
	}

	public static List<String> names(Activity activity) {
		ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Reads the wrapped adapter, so header and footer rows are left out; the list must carry a
		// header or footer for this cast to hold.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((IType) adapter.getItem(i)).getName());
		}
		return names;
	}

	/**
	 * Returns the first TextView, depth first, whose text contains text, or null when none does;
	 * unlike ChargeTypeAndGTest.text, hidden views are searched too.
	 */
	public static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
