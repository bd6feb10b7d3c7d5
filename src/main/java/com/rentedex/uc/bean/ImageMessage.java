/*
 * Serializes an image-sharing chat message to XML by hand. The constructor only stores the strings
 * it is given. toXML then builds a message element of type image whose image child carries the id,
 * thumbnail id, file name, formatted size and date. toXML reads none of the inherited Smack
 * Message state.
 */
package com.rentedex.uc.bean;

import com.rentedex.uc.base.FileUtils;
import com.rentedex.uc.common.SendPacket;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

public class ImageMessage extends Message
{

	private String from;
	private String to;
	private String id;
	private String name;
	private String toname;
	private String type;
	private String size;
	private String fileName;
	private String sendDate;
	private String thumbid;

	private String talkid;

	public ImageMessage(String from, String to, String id, String thumbid, String name, String toname, String size, String fileName, String sendDate)
	{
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
	public String toXML()
	{
		// size must be a decimal long string, because Long.parseLong throws NumberFormatException
		// on anything else, including null, before any XML is returned; the parsed value is
		// formatted by FileUtils.getFileSizek.
		String s = "<message from=\"" + StringUtils.escapeForXML(from) + "\" id=\"image_1\" to=\"" + StringUtils.escapeForXML(to)
		        + "\" type=\"image\"><name>" + SendPacket.escapeGroupNameXML(name) + "</name><toname>" + SendPacket.escapeGroupNameXML(toname)
		        + "</toname><image xmlns=\"image\"><id>" + StringUtils.escapeForXML(id) + "</id><id_thumbnail>" + StringUtils.escapeForXML(thumbid)
		        + "</id_thumbnail><name>" + StringUtils.escapeForXML(fileName) + "</name><size>"
		        + FileUtils.getFileSizek(Long.parseLong(size)) + "</size>"
		        + "<hash/><date>" + StringUtils.escapeForXML(sendDate)
		        + "</date><desc/></image></message>";
		return new StringBuilder().append(s).toString();
	}

}
