/*
 * Checks that each of the three chain handlers lets a second chain go on when the first request
 * has already ended. setUp resets the device and calls init on all three handler classes before
 * each test.
 */
package com.galnovio.sdk.pay.net.chain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galnovio.sdk.pay.util.Utils;

import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChainWaitTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Device.setUp();
		SyncPayChannelHandler.init();
		SyncSmsInfoHandler.init();
		PostSmsPaymentHandler.init();
	}

	/** A second chain whose waiting thread gets the lock only after the running request ended goes on. */
	@Test
	public void linkWaitingAfterTheRequestEndedGoesOn() throws Exception {
		endsBeforeTheWait(new SyncPayChannelHandler(ctx), new SyncPayChannelHandler(ctx), SyncPayChannelHandler.lock);
		SyncSmsInfoHandler sms = new SyncSmsInfoHandler(ctx);
		// The SMS and post handlers are checked through the lock field of an instance.
		endsBeforeTheWait(sms, new SyncSmsInfoHandler(ctx), sms.lock);
		// A stored SMS record gives the post handler something to send.
		Utils.writeSmsInfoPayment(ctx, "ninjawar2013,55个元宝,550,sms,prirato,7");
		PostSmsPaymentHandler post = new PostSmsPaymentHandler(ctx);
		endsBeforeTheWait(post, new PostSmsPaymentHandler(ctx), post.lock);
	}

	/**
	 * Both handlers get a counting successor and are started while the test thread holds the lock;
	 * the main looper is idled for up to 5 s until one chain finishes, and after the lock is
	 * released and the looper settled, both must have finished.
	 */
	private void endsBeforeTheWait(Handler first, Handler second, Object lock) throws Exception {
		final int[] finished = {0};
		for (Handler link : new Handler[] {first, second}) {
			link.setSuccessor(new Handler(ctx) {
				public void handleRequest() {
					finished[0]++;
				}
			});
		}
		synchronized (lock) {
			first.handleRequest();
			second.handleRequest();
			for (int i = 0; i < 500 && finished[0] == 0; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		Device.settle();
		assertEquals(2, finished[0]);
	}
}
