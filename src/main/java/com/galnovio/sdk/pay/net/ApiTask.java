package com.galnovio.sdk.pay.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runs one request of the pay server on a background thread, where the handler's onPreHandle
 * reads the reply, then reports on the main looper: network failure -1, an HTTP status other
 * than 200 that status, an Integer from onPreHandle that value, null -2; else onSuccess.
 */
public class ApiTask implements Runnable {
	public interface TaskHandler {
		Object onPreHandle(int requestCode, HttpResponse response);

		void onSuccess(int requestCode, Object result);

		void onError(int requestCode, int errorCode);
	}

	private final int mRequestCode;
	private final HttpUriRequest mRequest;
	private final TaskHandler mHandler;
	/**
	 * Bound to the main looper explicitly, so a task can be created on any thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	ApiTask(int requestCode, HttpUriRequest request, TaskHandler handler) {
		mRequestCode = requestCode;
		mRequest = request;
		mHandler = handler;
	}

	void start() {
		// Each request gets its own thread. There is no pool and no way to cancel.
		new Thread(this, "ApiTask-" + mRequestCode).start();
	}

	public void run() {
		int error = 0;
		Object result = null;
		try {
			// Each request uses a new client, so nothing is shared between tasks.
			HttpResponse response = new DefaultHttpClient().execute(mRequest);
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				error = status;
			} else {
				// onPreHandle runs on this background thread, not on the main one.
				result = mHandler.onPreHandle(mRequestCode, response);
				if (result == null) {
					error = -2;
				} else if (result instanceof Integer) {
					// An Integer result is an error code. An Integer 0 still reaches onSuccess as
					// the result.
					error = (Integer) result;
				}
			}
		} catch (IOException e) {
			error = -1;
		}
		final int errorCode = error;
		final Object output = result;
		mMainHandler.post(new Runnable() {
			public void run() {
				// Exactly one of onError and onSuccess runs, on the main thread.
				if (errorCode != 0) {
					mHandler.onError(mRequestCode, errorCode);
				} else {
					mHandler.onSuccess(mRequestCode, output);
				}
			}
		});
	}
}
