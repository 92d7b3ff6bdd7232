package com.galnovio.sdk.pay.net.chain;

/** Resumes the SMS record link, on the main looper, once the upload it waited for has ended. */
final class PostSmsHandleTask implements Runnable {
	private final PostSmsWaitRunnable task;

	PostSmsHandleTask(PostSmsWaitRunnable task) {
		this.task = task;
	}

	public void run() {
		// Calls handleRequest of the waiting link once more, after the upload ended.
		task.handler.handleRequest();
	}
}
