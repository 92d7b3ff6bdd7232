package com.galnovio.sdk.pay.chargement.alipay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

/** Hands the bound Alipay service to the payer and wakes the pay thread waiting for it. */
final class AlixPayServiceConnection implements ServiceConnection {
	private MobileSecurePayer payer;

	AlixPayServiceConnection(MobileSecurePayer payer) {
		this.payer = payer;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		// Set under mState's lock so that the pay thread waiting in PayRunnable sees the service
		// and wakes.
		synchronized (payer.mState) {
			payer.mAlixPay = IAlixPay.Stub.asInterface(service);
			payer.mState.notifyAll();
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		// Cleared, so a pay thread that starts later waits for the next connection.
		payer.mAlixPay = null;
	}
}
