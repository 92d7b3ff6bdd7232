package com.galnovio.sdk.pay.net.chain;

/** Resumes the SMS rules link, on the main looper, once the sync it waited for has ended. */
final class SmsInfoRequestTask implements Runnable {
	private final SmsInfoWaitTask task;

	SmsInfoRequestTask(SmsInfoWaitTask task) {
		this.task = task;
	}

	public void run() {
		// Calls handleRequest of the waiting link once more, after the sync ended.
		task.handler.handleRequest();
	}
}
