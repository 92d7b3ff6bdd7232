/*
 * Posts SMS payment records saved as files in the app's files directory, one file at a time, then
 * passes control to the successor handler or, with none, to the finish listener. handleRequest
 * switches on the static status: 0 posts the file at index, 1 (a post in flight) starts a
 * PostSmsWaitRunnable thread that waits on lock, and 2 hands on. onSuccess and onError advance
 * index and either post the next file or, after the last one, set status, wake waiters and hand
 * on.
 */
package com.galnovio.sdk.pay.net.chain;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.pay.net.Api;
import com.galnovio.sdk.pay.net.ApiTask.TaskHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * 补上传短信补发记录工作者线程
 *
 */

public class PostSmsPaymentHandler extends Handler implements TaskHandler {
	static int status;

	/**
	 * An autoboxed 0 comes from the Integer cache, so this is the same object as
	 * SyncSmsInfoHandler's lock; a notifyAll from either wakes both kinds of waiter, which is why
	 * each loops on its own status.
	 */
	final Integer lock = 0;
	private OnFinishListener finishListener;
	private File[] files;
	private int index;

	public PostSmsPaymentHandler(Context ctx) {
		super(ctx);

		File file = new File(ctx.getFilesDir().getAbsolutePath() + "/");
		file.mkdir();

		// The files are listed once here, so files saved after construction are not seen by this
		// instance.
		files = file.listFiles(new SmsFileFilter());
		index = 0;
	}

	/**
	 * This constructor leaves files null, so handleRequest posts nothing and hands on at once.
	 */
	public PostSmsPaymentHandler(Context ctx, OnFinishListener finishListener) {
		super(ctx);
		this.finishListener = finishListener;
	}

	private static String readFile(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line = null;
		StringBuilder stringBuilder = new StringBuilder();
		// Each line gets the platform separator back, so the last field keeps a trailing line
		// break, which the fee is trimmed of.
		String ls = System.getProperty("line.separator");
		while ((line = reader.readLine()) != null) {
			stringBuilder.append(line);
			stringBuilder.append(ls);
		}
		reader.close();

		return stringBuilder.toString();
	}

	public static void init() {
		status = 0;
	}

	public void handleRequest() {
		if (BaseUtils.sDebug) {
			Log.i("pay", "PostSmsPaymentHandler sStatus:" + status);
		}

		switch (status) {
		case 0:
			status = 1;

			if (files != null && index < files.length) {
				try {
					String body = readFile(files[index]);

					// A record needs at least six comma-separated fields; for "a,b,x,c,d,300" with
					// its trailing line break, level falls back to 1 because "x" is not a number,
					// and fee is 300 after trim.
					String[] infos = body.split(",");

					if (BaseUtils.sDebug) {
						Log.i("pay", "infos:" + infos[0] + "," + infos[1] + ","
								+ infos[2] + "," + infos[3] + "," + infos[4]
								+ "," + infos[5]);
					}

					int level = 1;
					try {
						level = Integer.parseInt(infos[2]);
					} catch (NumberFormatException e) {
						level = 1;
					}

					int fee = -1;
					try {
						if (!TextUtils.isEmpty(infos[5])) {
							fee = Integer.parseInt(infos[5].trim());
						}
					} catch (NumberFormatException e) {
						fee = -1;
					}

					// The post is asynchronous, and status stays 1 until onSuccess or onError
					// runs.
					Api.postSmsPayment(mContext, this, infos[0], infos[1],
							level, infos[3], infos[4], fee);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Nothing stored to post: the chain goes on at once.
				status = 0;
				if (getSuccessor() == null) {
					if (finishListener != null) {
						finishListener.onFinish();
					}
				} else {
					getSuccessor().handleRequest();
				}
			}
			break;
		case 1:
			new Thread(new PostSmsWaitRunnable(this)).start();
			break;
		case 2:
			if (getSuccessor() == null) {
				if (finishListener != null) {
					finishListener.onFinish();
				}
			} else {
				getSuccessor().handleRequest();
			}
			break;
		}
	}

	public void onError(int taskId, int statusCode) {
		// A failed file is kept on disk and skipped for this run.
		index++;
		if (index < files.length) {
			status = 0;
			handleRequest();
		} else {
			// Unlike onSuccess, this leaves status at 0, so a later request goes through case 0
			// again.
			status = 0;

			synchronized (lock) {
				lock.notifyAll();
			}

			if (BaseUtils.sDebug) {
				Log.i("pay", "PostSmsPaymentHandler onError statusCode:"
						+ statusCode);
			}

			if (getSuccessor() == null) {
				if (finishListener != null) {
					finishListener.onFinish();
				}
			} else {
				getSuccessor().handleRequest();
			}
		}
	}

	public Object onPreHandle(int taskId, HttpResponse response) {
		return true;
	}

	public void onSuccess(int taskId, Object result) {
		files[index].delete();
		index++;
		if (index < files.length) {
			status = 0;
			handleRequest();
		} else {
			status = 2;

			synchronized (lock) {
				lock.notifyAll();
			}

			if (getSuccessor() == null) {
				if (finishListener != null) {
					finishListener.onFinish();
				}
			} else {
				getSuccessor().handleRequest();
			}
		}
	}
}
