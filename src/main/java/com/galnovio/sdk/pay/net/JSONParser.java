package com.galnovio.sdk.pay.net;

import java.util.ArrayList;

import org.json.JSONObject;

/** Replies of the pay server in JSON: the charge requests. */
public class JSONParser {
	/** {"info": order info for the Alipay service, "orderid": the charge order} */
	public static ArrayList<String> parseAlipayOrder(String json) throws Exception {
		// Both keys are required; a missing one throws, so no half-filled list is ever returned.
		JSONObject object = new JSONObject(json);
		ArrayList<String> result = new ArrayList<String>();
		// Callers read the list by position: the info is at 0 and the order id at 1.
		result.add(object.getString("info"));
		result.add(object.getString("orderid"));
		return result;
	}

	/** {"status": 1 paid, 2 not yet} */
	public static int parseAlipayResult(String json) throws Exception {
		// Throws when status is missing or not a number.
		return new JSONObject(json).getInt("status");
	}

	/** {"status": 1 exchanged, -4 amount not valid, -7 G coins short} */
	public static int parseChargeG(String json) throws Exception {
		// Throws when status is missing or not a number, like the Alipay result.
		return new JSONObject(json).getInt("status");
	}
}
