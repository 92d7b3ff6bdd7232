package com.galnovio.sdk.pay.net.chain;

/** Resumes the pay channel link, on the main looper, once the sync it waited for has ended. */
final class PayChannelRequestTask implements Runnable {
	private final PayChannelWaitTask task;

	PayChannelRequestTask(PayChannelWaitTask task) {
		this.task = task;
	}

	public void run() {
		// Calls handleRequest of the waiting link once more; once the sync has ended it hands on.
		task.handler.handleRequest();
	}
}
