package com.galnovio.sdk.pay.payment;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteAbortException;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.pay.net.Api;
import com.galnovio.sdk.pay.util.PrefUtil;

/**
 * Watches the SMS provider after a payment SMS is sent and handles the newest unread reply from
 * the fragment's center number. Each change opens a new cursor, which is closed before returning.
 */
final class SmsInboxObserver extends ContentObserver {
	private SmsPaymentFragment fragment;
	private Cursor cursor;

	public SmsInboxObserver(SmsPaymentFragment fragment, Handler handler) {
		super(handler);
		this.fragment = fragment;
		if (BaseUtils.sDebug) {
			Log.i("pay", "SmsPaymentFragment + SmsContent");
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (BaseUtils.sDebug) {
			Log.i("pay", "SmsPaymentFragment + onChange + 1");
		}
		// Sender address is matched as a prefix, only unread rows are taken and newest comes
		// first, so moveToFirst yields the latest candidate reply.
		Uri uri = Uri.parse("content://sms/inbox");
		cursor = ((PaymentsActivity) this.fragment.mActivity).getContentResolver().query(uri, new String[] {
				"_id", "address", "body" }, " address like ? and read=?",
				new String[] { fragment.smsInfo.getCenterNumber() + "%%", "0" },
				"date desc");

		if (cursor != null) {
			if (cursor.moveToFirst()) {

				if (BaseUtils.sDebug) {
					Log.i("pay", "SmsPaymentFragment + onChange + 2");
				}
				// A row older than the last handled one is ignored. While lastSmsId is 0 or below,
				// any row is accepted.
				if (fragment.lastSmsId > 0
						&& fragment.lastSmsId > cursor.getInt(0)) {
					cursor.close();
					if (BaseUtils.sDebug) {
						Log.i("pay", "SmsPaymentFragment + onChange + 3");
					}
					return;
				}

				// On the last expected reply, the timeout, the observer and the send receiver are
				// removed before the message is handled, so no later change or timeout reaches
				// this fragment. The receiver may already be unregistered, hence the ignored
				// IllegalArgumentException.
				if (fragment.leftSmsToReceiveCount <= 1) {
					// 移除超时等待
					if (BaseUtils.sDebug) {
						Log.i("pay", "SmsPaymentFragment + onChange + 4");
					}
					fragment.handler.removeCallbacks(fragment.timeoutTask);

					((PaymentsActivity) fragment.mActivity).getContentResolver()
							.unregisterContentObserver(fragment.smsObserver);
					try {
						if (BaseUtils.sDebug) {
							Log.i("pay", "SmsPaymentFragment + onChange + 5");
						}
						((PaymentsActivity) fragment.mActivity).unregisterReceiver(
								fragment.smsReceiver);
					} catch (IllegalArgumentException e) {
					}
				}
				// Recording this id makes later changes skip any older unread row.
				fragment.lastSmsId = cursor.getInt(0);
				ContentValues values = new ContentValues();
				values.put("read", "1");
				// Marking the reply read keeps it out of the read=0 query on the next change. An
				// aborted update is only logged.
				try {
					int result = ((PaymentsActivity) fragment.mActivity).getContentResolver()
							.update(uri, values, " _id=?" ,
									new String[] { fragment.lastSmsId + "" });
					if (BaseUtils.sDebug) {
						Log.i("pay", "SmsPaymentFragment + onChange + 6");
					}
					if (BaseUtils.sDebug) {
						Log.i("pay", "set confirm sms read:" + result);
					}
				} catch (SQLiteAbortException e1) {
					e1.printStackTrace();
				}

				String body = cursor.getString(cursor
						.getColumnIndex("body"));
				String number = cursor.getString(cursor
						.getColumnIndex("address"));

				if (BaseUtils.sDebug) {
					Log.i("pay", "sms message:" + body);
					Log.i("pay", "sms number:" + number);
				}

				SmsPaymentTaskHandler taskHandler = new SmsPaymentTaskHandler(fragment);

				// Type 3 handles either a direct result or a confirm request. Any other type
				// treats this message as the final confirm result.
				if (3 == ((PaymentsActivity) fragment.mActivity).mType) {

                    if (fragment.leftSmsToReceiveCount <= 1) {
                        ((PaymentsActivity) fragment.mActivity).removeDialog(17);
                    }

					if (BaseUtils.sDebug) {
						Log.i("pay", "SmsPaymentFragment + onChange + 7");
					}
					// When a confirm SMS is required, a success body without a parsable confirm
					// number is still shown as a failure.
					if (fragment.smsInfo.isNeedSendConfirmSms()) {
						String supportTelNumber = fragment.smsInfo.parseConfirmSmsSupportTelNumber(body);
						String confirm = fragment.smsInfo.parseConfirmSmsConfirmNumber(body);
						if (BaseUtils.sDebug) {
							Log.i("pay", "SmsPaymentFragment + onChange + 8");
						}
						if (BaseUtils.sDebug) {
							Log.i("pay", "sms confirmNumber:" + confirm);
						}
						if (fragment.smsInfo.isSuccess(body)) {
							if (null != confirm) {
								fragment.buildSmsConfirmView(number, confirm, supportTelNumber);
							} else {
							    fragment.mSmsResultInfo = "余额不足，支付失败";
								((PaymentsActivity) fragment.mActivity).showDialog(21);
							}
						} else {
							fragment.mSmsResultInfo = "余额不足，支付失败";
							((PaymentsActivity) fragment.mActivity).showDialog(21);
						}
					} else {
						if (fragment.smsInfo.isSuccess(body)) {
							PrefUtil.setPayedAmount(fragment.mActivity, fragment.getPayedAmount());
							if (BaseUtils.sDebug) {
								Log.i("pay", "SmsPaymentFragment + onChange + 9");
							}
							if (BaseUtils.sDebug) {
								Log.i("pay", "PaymentsActivity.this.mLeftSmsToReceiveCount" + ":" + fragment.leftSmsToReceiveCount);
							}
							// While more replies are pending, only the counter drops and the
							// result dialog waits for the last one. The payment is posted for
							// every successful reply.
							if (fragment.leftSmsToReceiveCount > 1) {
								if (BaseUtils.sDebug) {
									Log.i("pay", "SmsPaymentFragment + onChange + 10");
								}
								--fragment.leftSmsToReceiveCount;
							} else {
								if (BaseUtils.sDebug) {
									Log.i("pay", "SmsPaymentFragment + onChange + 11");
								}
								fragment.mSmsResultInfo = body.replace("success", "购买成功");
								((PaymentsActivity) fragment.mActivity).showDialog(20);
							}

							// uid stays -1 when no user is set.
							long uid = -1L;
							if (null != ((PaymentsActivity) fragment.mActivity).mPaymentInfo.getUser()) {
								uid = ((PaymentsActivity) fragment.mActivity).mPaymentInfo.getUser().getUid();
							}
							Api.postSmsPayment(fragment.mActivity, taskHandler,
                                    ((PaymentsActivity) fragment.mActivity).mPaymentInfo.getAppkey(),
                                    ((PaymentsActivity) fragment.mActivity).mPaymentInfo.getOrder().getPayName(),
                                    fragment.smsInfo.money, fragment.smsInfo.getType(),
                                    ((PaymentsActivity) fragment.mActivity).mPaymentInfo.getCpID(), uid);
						} else {
							if (BaseUtils.sDebug) {
								Log.i("pay", "SmsPaymentFragment + onChange + 12");
							}
							fragment.mSmsResultInfo = body;
							((PaymentsActivity) fragment.mActivity).showDialog(21);
						}
					}
				} else {
					((PaymentsActivity) fragment.mActivity).removeDialog(17);
					if (fragment.smsInfo.parseConfirmResultSms(body)) {
						if (BaseUtils.sDebug) {
							Log.i("pay", "SmsPaymentFragment + onChange + 13");
						}
						fragment.mSmsResultInfo = body.replace("success", "购买成功");
						((PaymentsActivity) fragment.mActivity).showDialog(20);
						long uid = -1L;
						if (null != ((PaymentsActivity) fragment.mActivity).mPaymentInfo.getUser()) {
							uid = ((PaymentsActivity) fragment.mActivity).mPaymentInfo.getUser().getUid();
						}
						Api.postSmsPayment(fragment.mActivity, taskHandler, 
                                ((PaymentsActivity) fragment.mActivity).mPaymentInfo.getAppkey(),
                                ((PaymentsActivity) fragment.mActivity).mPaymentInfo.getOrder().getPayName(),
                                fragment.smsInfo.money, fragment.smsInfo.getType(),
                                ((PaymentsActivity) fragment.mActivity).mPaymentInfo.getCpID(), uid);
					} else {
						fragment.mSmsResultInfo = body;
						((PaymentsActivity) fragment.mActivity).showDialog(21);
					}
				}
			}
			cursor.close();
		}
	}
}
