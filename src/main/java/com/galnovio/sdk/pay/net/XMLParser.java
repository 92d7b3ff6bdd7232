package com.galnovio.sdk.pay.net;

import android.util.Xml;

import com.galnovio.sdk.pay.payment.sms.SmsInfos;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Replies of the pay server in XML: the text of one element (balance, order number, app name) or
 * the list of channel ids.
 */
public class XMLParser {
	public static String parseUserProfile(String xml) throws Exception {
		return firstText(xml, "balance");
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
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "channel".equals(parser.getName())) {
				ids.add(parser.nextText().trim());
			}
		}
		return ids;
	}

	public static SmsInfos parseSmsInfo(String xml) throws Exception {
		throw new UnsupportedOperationException("SMS rules are not parsed yet");
	}

	private static String firstText(String xml, String tag) throws Exception {
		XmlPullParser parser = parser(xml);
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
				return parser.nextText().trim();
			}
		}
		return null;
	}

	static XmlPullParser parser(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		return parser;
	}
}
