/*
 * Fetches SMS rules from the server once, installs them with Utils.setSmsInfo, and then hands
 * control to the successor handler or the finish listener. handleRequest uses the same static
 * 0/1/2 status scheme and lock wait as PostSmsPaymentHandler, waiting through SmsInfoWaitTask.
 * onPreHandle parses and stores the response body before onSuccess installs it, and onError falls
 * back to a stored or bundled copy.
 */
package com.galnovio.sdk.pay.net.chain;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.pay.net.Api;
import com.galnovio.sdk.pay.net.ApiTask.TaskHandler;
import com.galnovio.sdk.pay.net.XMLParser;
import com.galnovio.sdk.pay.payment.sms.SmsInfos;
import com.galnovio.sdk.pay.util.PrefUtil;
import com.galnovio.sdk.pay.util.Utils;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * 同步短信信息规则工作者线程
 * 
 */

public class SyncSmsInfoHandler extends Handler implements TaskHandler {

	static int status;
	/**
	 * This is the same cached Integer object as PostSmsPaymentHandler's lock, so notifications
	 * reach both kinds of waiter.
	 */
	final Integer lock = 0;
	private OnFinishListener finishListener;

	public SyncSmsInfoHandler(Context ctx) {
		super(ctx);
	}

	public SyncSmsInfoHandler(Context ctx, OnFinishListener finishListener) {
		super(ctx);
		this.finishListener = finishListener;
	}

	public static void init() {
		status = 0;
	}

	public void handleRequest() {
		if (BaseUtils.sDebug) {
			Log.i("pay", "SyncSmsInfoHandler sStatus:" + status);
		}
		switch (status) {
		case 0:
			// Status is set before the call, so requests arriving during the fetch go to a waiting
			// thread.
			status = 1;
			Api.syncSmsInfo(mContext, this);
			break;
		case 1:
			new Thread(new SmsInfoWaitTask(this)).start();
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
		// Status 2 marks the sync as done even on failure, unless the fallback below throws; that
		// puts it back to 0, so a later request fetches again.
		status = 2;

		// The fallback runs only if no rules are loaded, and a copy stored by an earlier fetch
		// wins over the bundled SmsInfo.xml.
		if (Utils.getSmsInfos() == null) {
			try {
				String xml = PrefUtil.getSmsInfo(mContext);
				boolean bundled = xml == null;
				if (bundled) {
					xml = Utils.getXmlFromFile("SmsInfo.xml");
				}
				if (BaseUtils.sDebug) {
					Log.i("pay", "xml:" + xml);
				}

				SmsInfos smsInfos = XMLParser.parseSmsInfo(xml);
				// Without a stored copy the bundled rules' version is saved; a parse failure skips it.
				if (bundled) {
					PrefUtil.setSmsInfoVersion(mContext, smsInfos.version);
				}

				Utils.setSmsInfo(smsInfos);
			} catch (IOException e) {
				status = 0;
				e.printStackTrace();
			} catch (Exception e) {
				status = 0;
				e.printStackTrace();
			}
		}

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

		if (BaseUtils.sDebug) {
			Log.i("pay", "SyncSmsInfoHandler onError statusCode:" + statusCode);
		}
	}

	public Object onPreHandle(int taskId, HttpResponse response) {
		String body = Utils.getBodyString(taskId, response);
		if (BaseUtils.sDebug) {
			Log.i("pay", "body:" + body);
		}

		SmsInfos smsInfos = null;

		// The body is stored only once it parses, so a bad response never replaces the stored
		// copy; an empty or unparsable body yields null.
		if (!TextUtils.isEmpty(body)) {
			try {
				SmsInfos parsed = XMLParser.parseSmsInfo(body);
				PrefUtil.setSmsInfo(mContext, body);
				smsInfos = parsed;
			} catch (Exception e) {
				if (BaseUtils.sDebug) {
					e.printStackTrace();
				}
			}
		}

		return smsInfos;
	}

	public void onSuccess(int taskId, Object result) {
		status = 2;

		PrefUtil
				.setSmsInfoVersion(mContext, ((SmsInfos) result).version);
		Utils.setSmsInfo((SmsInfos) result);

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
