package com.galnovio.sdk.pay.net.chain;

/** Resumes the charge channel link, on the main looper, once the sync it waited for has ended. */
final class ChargeHandleTask implements Runnable {
	private final ChargeWaitRunnable task;

	ChargeHandleTask(ChargeWaitRunnable task) {
		this.task = task;
	}

	/**
	 * Calls handleRequest of the waiting link once more; once the sync has ended it hands on.
	 */
	public void run() {
		task.handler.handleRequest();
	}
}
