/*
 * Turns the XML of an incoming IQ back into text and wraps it in a FeedIQ. parseIQ walks the
 * pull-parser events starting from the current one. It appends start tags with escaped,
 * single-quoted attributes, then escaped text, then end tags to a buffer.
 */
package com.rentedex.uc.bean;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class FeedIQProvider  implements IQProvider{
	   public IQ parseIQ(XmlPullParser parser) throws Exception {
		      String tsType = "";
		   	  StringBuffer buffer = new StringBuffer();
		   	  int eventType = parser.getEventType();
		      while (eventType != XmlPullParser.END_DOCUMENT) {
			    	   switch (eventType) {
		               case XmlPullParser.START_TAG:
		            	   tsType = parser.getName();
	            			buffer.append("<" + tsType);
		            	   
			                   int attributeCount = parser.getAttributeCount();
	
			                   for (int i=0; i<attributeCount; i++) {
			                       buffer.append(" " + parser.getAttributeName(i) + "='" + StringUtils.escapeForXML(parser.getAttributeValue(i)) + "'");
			                   }
			     
	                       buffer.append(">");
		               break;
		               case XmlPullParser.END_TAG:
		            	   tsType = parser.getName();
	            		   buffer.append("</" + tsType + ">");
		                   // Stops at the first closing query tag, even a nested one, and returns
		                   // the trimmed text; if the document ends first, null is returned.
		                   if ("query".equals(tsType)) {
		                	   return new FeedIQ(buffer.toString().trim());
		                   }
		               break;
		                case XmlPullParser.TEXT:
		                    buffer.append(StringUtils.escapeForXML(parser.getText()));
		                break;
		               // Other events, such as comments, add nothing to the buffer.
		               default:
	
		           }
		           eventType = parser.next();
		   	 }
		     return null;
	   }
}
