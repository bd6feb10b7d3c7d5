/*
 * Builds the XML for a microtalk message, a message element of type microtalk that carries an id
 * and a size, from values fixed at construction.
 */
package com.rentedex.uc.bean;

import com.rentedex.uc.common.SendPacket;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

public class MicrotalkMessage extends Message
{

	private String from;
	private String to;
	private String id;
	private String name;
	private String toname;
	private String type;
	private String size;

	private String talkid;

	public MicrotalkMessage(String from, String to, String id, String name, String toname, String size)
	{
		this.from = from;
		this.to = to;
		this.id = id;
		// name and toname go through SendPacket.escapeGroupNameXML once here, so toXML appends
		// them as stored; the other fields are escaped with StringUtils.escapeForXML only when
		// toXML runs.
		this.name = SendPacket.escapeGroupNameXML(name);
		this.toname = SendPacket.escapeGroupNameXML(toname);
		this.size = size;
	}

	@Override
	public String toXML()
	{

		String s = "<message from=\"" + StringUtils.escapeForXML(from) + "\" id=\"microtalk_1\" to=\"" + StringUtils.escapeForXML(to)
		        + "\" type=\"microtalk\"><name>" + name + "</name><toname>" + toname
		        + "</toname><microtalk xmlns=\"microtalk\"><id>" + StringUtils.escapeForXML(id) + "</id><size>" + StringUtils.escapeForXML(size)
		        + "</size></microtalk></message>";
		return new StringBuilder().append(s).toString();
	}

}
