/*
 * Rebuilds the XML of an incoming IQ as text, from the parser's current event up to the closing
 * query tag, and wraps that text in a FeedIQ. Attribute values and text are re-escaped with
 * StringUtils.escapeForXML, and attributes are written in single quotes.
 */
package com.rentedex.uc.bean;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class TalkIQProvider implements IQProvider
{
	public TalkIQProvider()
	{
	}

	@Override
    public IQ parseIQ(XmlPullParser parser) throws Exception
	{
		StringBuffer buf = new StringBuffer();
		int eventType = parser.getEventType();
		do
		{
			if (eventType == XmlPullParser.END_DOCUMENT)
				break;
			switch (eventType)
			{
			case XmlPullParser.START_TAG:
				String tagName = parser.getName();
				buf.append("<" + tagName);
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++)
				{
					buf.append(" " + parser.getAttributeName(i) + "=" + "'" + StringUtils.escapeForXML(parser.getAttributeValue(i)) + "'");
				}
				buf.append(">");
				break;
			case XmlPullParser.END_TAG:
				buf.append("</" + parser.getName() + ">");
				if ("query".equals(parser.getName()))
				{
					// Returning at the end of the query element leaves the parser on that end tag;
					// if the document ends first, the method returns null.
					return new FeedIQ(buf.toString().trim());
				}
				break;
			case XmlPullParser.TEXT:
				buf.append(StringUtils.escapeForXML(parser.getText()));
			default:
				break;
			}
			eventType = parser.next();
		}
		while (true);
		return null;
	}

}
