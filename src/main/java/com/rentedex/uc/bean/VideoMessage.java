/*
 * Builds a Smack message whose XML form is a file-transfer stanza. The constructor only stores the
 * sender, recipient, display names, file id and name, size and date; toXML escapes the text values
 * and formats them into a fixed template.
 */
package com.rentedex.uc.bean;

import com.rentedex.uc.base.FileUtils;

import org.jivesoftware.smack.packet.Message;

public class VideoMessage extends Message {
	private String from;
	private String to;
	private String id;
	private String thumbid;
	private String name;
	private String toname;
	private String size;
	private String fileName;
	private String sendDate;
	private String type;
	private String talkid;
	
	/**
	 * The size must be a decimal number of bytes held as a string, because toXML parses it with
	 * Long.parseLong and throws NumberFormatException otherwise.
	 */
	public VideoMessage(String from,String to,String id,String thumbid,String name,String toname,String size,String fileName,String sendDate){
		this.from = from;
		this.to = to;
		this.id = id;
		this.thumbid = thumbid;
		this.name = name;
		this.toname = toname;
		this.size = size;
		this.fileName = fileName;
		this.sendDate = sendDate;
	}
	
	@Override
	public String toXML() {
		String xml = "<message from=\"%s\" id=\"filetrans_1\" to=\"%s\" type=\"filetrans\"><name>%s</name><toname>%s</toname><filetrans xmlns=\"filetrans\"><id>%s</id><name>%s</name><size>%s</size><hash/><date>%s</date><desc/></filetrans></message>";
		// Every text value goes through escape so a quote or angle bracket cannot break the
		// markup; size is instead turned into a readable size string by FileUtils.getFileSizek.
		xml=String.format(xml, escape(from),escape(to),escape(name),escape(toname),escape(id),escape(fileName),FileUtils.getFileSizek(Long.parseLong(size)),escape(sendDate));
		return xml;
	}

	// Escapes XML special characters; null is passed through unchanged
	private static String escape(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
