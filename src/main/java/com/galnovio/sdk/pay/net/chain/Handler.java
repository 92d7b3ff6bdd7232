package com.galnovio.sdk.pay.net.chain;

import android.content.Context;
import android.os.Looper;

/**
 * A link of the sync chain: each handler does its request, then hands on to its successor; the
 * last one tells its OnFinishListener.
 */
public abstract class Handler {
	protected Context mContext;
	/** Resumes a waiting link on the main looper. */
	final android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
	/**
	 * Null for the last link of the chain.
	 */
	private Handler mSuccessor;

	public Handler(Context ctx) {
		mContext = ctx;
	}

	public Handler getSuccessor() {
		return mSuccessor;
	}

	public void setSuccessor(Handler successor) {
		mSuccessor = successor;
	}

	/**
	 * Must end by calling the successor, or the chain stops at this link.
	 */
	public abstract void handleRequest();

	public interface OnFinishListener {
		void onFinish();
	}
}
