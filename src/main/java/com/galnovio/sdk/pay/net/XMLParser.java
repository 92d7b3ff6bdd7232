/*
 * Reads the pay server's XML replies with a fresh Android pull parser per call, stepping through
 * events until END_DOCUMENT. The four single-value methods share firstText, which returns the
 * trimmed text of the first element with a given name. Channel ids and SMS rules are collected
 * from every matching start tag, in document order. Malformed XML reaches the caller as an
 * exception.
 */
package com.galnovio.sdk.pay.net;

import android.util.Xml;

import com.galnovio.sdk.pay.payment.sms.LiandongSmsInfo;
import com.galnovio.sdk.pay.payment.sms.SmsInfo;
import com.galnovio.sdk.pay.payment.sms.SmsInfos;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Replies of the pay server in XML: the text of one element (balances, order number, app name) or
 * the list of channel ids, and the SMS rules.
 */
public class XMLParser {
	public static String parseUserProfile(String xml) throws Exception {
		return firstText(xml, "balance");
	}

	public static String parseGBalance(String xml) throws Exception {
		return firstText(xml, "gbalance");
	}

	public static String parsePayOrder(String xml) throws Exception {
		return firstText(xml, "number");
	}

	public static String parseAppname(String xml) throws Exception {
		return firstText(xml, "name");
	}

	/** The ids of a channel list: {@code <channels><channel>id</channel>...</channels>}. */
	public static ArrayList<String> parseChannels(String xml) throws Exception {
		ArrayList<String> ids = new ArrayList<String>();
		XmlPullParser parser = parser(xml);
		// Matching is on the element name only, so channel elements at any depth count, and
		// duplicate ids are kept; no channel element gives an empty list.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "channel".equals(parser.getName())) {
				ids.add(parser.nextText().trim());
			}
		}
		return ids;
	}

	/**
	 * The SMS rules: {@code <smsinfos version="v"><sms type="plain|liandong" money="10"
	 * number="..." text="..." />...</smsinfos>}; type liandong needs a confirmation SMS.
	 */
	public static SmsInfos parseSmsInfo(String xml) throws Exception {
		SmsInfos infos = new SmsInfos();
		XmlPullParser parser = parser(xml);
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			if ("smsinfos".equals(parser.getName())) {
				// A later smsinfos element would overwrite the version.
				infos.version = parser.getAttributeValue(null, "version");
			} else if ("sms".equals(parser.getName())) {
				String type = parser.getAttributeValue(null, "type");
				// Any type other than liandong, a missing one included, gets a plain SmsInfo, so
				// it needs no confirmation SMS.
				SmsInfo info = "liandong".equals(type) ? new LiandongSmsInfo() : new SmsInfo();
				info.type = type;
				// A missing or non-numeric money attribute throws here and abandons the whole
				// parse, not just this rule.
				info.money = Integer.parseInt(parser.getAttributeValue(null, "money"));
				info.number = parser.getAttributeValue(null, "number");
				info.text = parser.getAttributeValue(null, "text");
				infos.infos.add(info);
			}
		}
		return infos;
	}

	private static String firstText(String xml, String tag) throws Exception {
		XmlPullParser parser = parser(xml);
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
				// nextText reads the element's text and stops at its end tag, so the first match
				// wins even if later elements share the name.
				return parser.nextText().trim();
			}
		}
		// Null when the tag never appears; callers must expect it.
		return null;
	}

	static XmlPullParser parser(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		return parser;
	}
}
