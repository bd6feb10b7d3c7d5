/*
 * Carries a contact card inside a chat message and parses cards that arrive in one. setInfo copies
 * the card fields from a VCardInfo, and the name setters prepare the sender, recipient and group
 * names. toXML writes a message element of type vcard holding a vcardlist with one vcard, an empty
 * body and the optional name elements. ListProvider reads an incoming vcardlist back into a
 * DefaultPacketExtension keyed by element name, so the element names written by getVcardXML become
 * the keys on the receiving side.
 */
package com.rentedex.uc.bean;

import com.rentedex.uc.common.SendPacket;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 包含vcard名片信息的消息
 * 
 * @ClassName VCardMessage
 * @Description vcard名片信息的消息
 */
public class VCardMessage extends Message
{
	//名片名称
	private String cardName;
	//主页电话
	private String homePhone;
	//移动电话
	private String mobilePhone;
	/**
	 * iphone is written as the IPH element and, like every card field, is emitted even when null,
	 * as an empty element.
	 */
	private String iphone;
	//工作电话
	private String workPhone;
	//总机
	private String hostPhone;
	//宅传
	private String homeFax;
	//工作传真
	private String workFax;
	//其他传真
	private String otherFax;
	//传呼
	private String pager;
	//其他电话
	private String otherPhone;

	//私人邮箱
	private String homeEmail;
	//工作邮箱
	private String workEmail;
	//其他邮箱
	private String otherEmail;

	/**
	 * name, toName and groupName hold values already passed through SendPacket.escapeGroupNameXML
	 * by their setters. toXML appends them without further escaping and omits each element whose
	 * value is null.
	 */
	private String name;
	private String toName;
	private String groupName;

	@Override
	public String toXML()
	{
		StringBuilder buf = new StringBuilder();
		buf.append("<message");
		// Packet id, to and from come from the inherited Smack Message state, so they must be set
		// on this object before toXML. Each is written only when non-null, and to and from are
		// escaped by StringUtils.escapeForXML.
		if (getXmlns() != null)
		{
			buf.append(" xmlns=\"").append(getXmlns()).append("\"");
		}
		if (getPacketID() != null)
		{
			buf.append(" id=\"").append(getPacketID()).append("\"");
		}
		if (getTo() != null)
		{
			buf.append(" to=\"").append(StringUtils.escapeForXML(getTo())).append("\"");
		}
		if (getFrom() != null)
		{
			buf.append(" from=\"").append(StringUtils.escapeForXML(getFrom())).append("\"");
		}
		// The type attribute is always vcard, whatever type was set on the inherited Message.
		buf.append(" type=\"").append("vcard").append("\"");

		buf.append(">");
		buf.append(getVcardXML());
		// An empty body element is always written after the card, whatever body the inherited
		// Message holds.
		buf.append("<body>").append("").append("</body>");
		if (getName() != null)
		{
			buf.append("<name>").append(getName()).append("</name>");
		}
		if (getToName() != null)
		{
			buf.append("<toname>").append(getToName()).append("</toname>");
		}
		if (getGroupName() != null)
		{
			buf.append("<groupname>").append(getGroupName()).append("</groupname>");
		}

		buf.append("</message>");
		return buf.toString();
	}

	/**
	 * @Description 获取名片
	 * @return 名片名称
	 * @see VCardInfo#getCardName()
	 */
	public String getCardName()
	{
		return cardName;
	}

	/**
	 * @Description 设置名片信息
	 * @param cardName
	 *            名片名称
	 * @see VCardInfo#setCardName(String)
	 */
	public void setCardName(String cardName)
	{
		this.cardName = cardName;
	}

	public String getMobilePhone()
	{
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone)
	{
		this.mobilePhone = mobilePhone;
	}

	public String getIphone()
	{
		return iphone;
	}

	public void setIphone(String iphone)
	{
		this.iphone = iphone;
	}

	public String getHomePhone()
	{
		return homePhone;
	}

	public void setHomePhone(String homePhone)
	{
		this.homePhone = homePhone;
	}

	public String getWorkPhone()
	{
		return workPhone;
	}

	public void setWorkPhone(String workPhone)
	{
		this.workPhone = workPhone;
	}

	public String getHostPhone()
	{
		return hostPhone;
	}

	public void setHostPhone(String hostPhone)
	{
		this.hostPhone = hostPhone;
	}

	public String getHomeFax()
	{
		return homeFax;
	}

	public void setHomeFax(String homeFax)
	{
		this.homeFax = homeFax;
	}

	public String getWorkFax()
	{
		return workFax;
	}

	public void setWorkFax(String workFax)
	{
		this.workFax = workFax;
	}

	public String getOtherFax()
	{
		return otherFax;
	}

	public void setOtherFax(String otherFax)
	{
		this.otherFax = otherFax;
	}

	public String getPager()
	{
		return pager;
	}

	public void setPager(String pager)
	{
		this.pager = pager;
	}

	public String getOtherPhone()
	{
		return otherPhone;
	}

	public void setOtherPhone(String otherPhone)
	{
		this.otherPhone = otherPhone;
	}

	public String getHomeEmail()
	{
		return homeEmail;
	}

	public void setHomeEmail(String homeEmail)
	{
		this.homeEmail = homeEmail;
	}

	public String getWorkEmail()
	{
		return workEmail;
	}

	public void setWorkEmail(String workEmail)
	{
		this.workEmail = workEmail;
	}

	public String getOtherEmail()
	{
		return otherEmail;
	}

	public void setOtherEmail(String otherEmail)
	{
		this.otherEmail = otherEmail;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = SendPacket.escapeGroupNameXML(name);
	}

	public String getToName()
	{
		return toName;
	}

	public void setToName(String toName)
	{
		this.toName = SendPacket.escapeGroupNameXML(toName);
	}

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = SendPacket.escapeGroupNameXML(groupName);
	}

	/**
	 * @Description 名片内名片信息转消息内信息
	 * @param info
	 *            VCardInfo:名片信息
	 */
	public void setInfo(VCardInfo info)
	{
		// Copies only the card fields; name, toName, groupName and the addressing attributes stay
		// as they were and must be set separately.
		cardName = info.getCardName();
		mobilePhone = info.getMobilePhone();
		iphone = info.getIphone();
		homePhone = info.getHomePhone();
		workPhone = info.getWorkPhone();
		hostPhone = info.getHostPhone();
		workFax = info.getWorkFax();
		homeFax = info.getHomeFax();
		pager = info.getPager();
		otherFax = info.getOtherFax();
		otherPhone = info.getOtherPhone();
		homeEmail = info.getHomeEmail();
		workEmail = info.getWorkEmail();
		otherEmail = info.getOtherEmail();
	}

	/**
	 * @Description 获取名片的字符串方式
	 * @return synchronized String:名片的字符串方式
	 */
	protected synchronized String getVcardXML()
	{
		// Every element is written in this fixed order, null fields as empty elements, so the
		// output always carries all fourteen keys; these element names must match what
		// ListProvider stores.
		StringBuilder buf = new StringBuilder();
		buf.append("<vcardlist xmlns=\"vcardlist\">");
		buf.append("<vcard>");

		buf.append("<N>").append(convertEmptyString(cardName)).append("</N>");
		buf.append("<MT>").append(convertEmptyString(mobilePhone)).append("</MT>");
		buf.append("<IPH>").append(convertEmptyString(iphone)).append("</IPH>");
		buf.append("<AD>").append(convertEmptyString(homePhone)).append("</AD>");
		buf.append("<WK>").append(convertEmptyString(workPhone)).append("</WK>");
		buf.append("<HE>").append(convertEmptyString(hostPhone)).append("</HE>");
		buf.append("<ADF>").append(convertEmptyString(homeFax)).append("</ADF>");
		buf.append("<WKF>").append(convertEmptyString(workFax)).append("</WKF>");
		buf.append("<OTF>").append(convertEmptyString(otherFax)).append("</OTF>");
		buf.append("<PG>").append(convertEmptyString(pager)).append("</PG>");
		buf.append("<OT>").append(convertEmptyString(otherPhone)).append("</OT>");

		buf.append("<ADE>").append(convertEmptyString(homeEmail)).append("</ADE>");
		buf.append("<WKE>").append(convertEmptyString(workEmail)).append("</WKE>");
		buf.append("<OTE>").append(convertEmptyString(otherEmail)).append("</OTE>");

		buf.append("</vcard>");
		buf.append("</vcardlist>");
		return buf.toString();
	}

	/**
	 * @Description 若字符串为null，返回""，否则返回去除首尾空白并按XML转义后的字符串
	 * @param source
	 *            需转换的字符串
	 * @return 转换后的字符串
	 */
	private String convertEmptyString(String source)
	{
		// Example: a value of "  a&b " is written as a&amp;b.
		return source == null ? "" : StringUtils.escapeForXML(source.trim());
	}

	/**
	 * 收到的名片：&lt;vcardlist&gt;&lt;vcard&gt; 下的各项(N、MT...)都读成 vcardlist 扩展的值
	 * （Smack 默认的读法跳过 &lt;vcard&gt; 后的第一项，即姓名 N）
	 */
	public static class ListProvider implements PacketExtensionProvider
	{
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception
		{
			DefaultPacketExtension extension = new DefaultPacketExtension("vcardlist", "vcardlist");
			// The first next() moves past the opening vcardlist tag the parser starts on; the loop
			// ends at the matching end tag and leaves the parser there.
			int event = parser.next();
			while (event != XmlPullParser.END_TAG || !"vcardlist".equals(parser.getName()))
			{
				// The vcard wrapper is skipped, and each other start tag's text becomes the value
				// for its tag name. nextText consumes up to that element's end tag, so the
				// following next() moves on to the next sibling; a child containing nested
				// elements would make nextText throw.
				if (event == XmlPullParser.START_TAG && !"vcard".equals(parser.getName()))
				{
					extension.setValue(parser.getName(), parser.nextText());
				}
				event = parser.next();
			}
			return extension;
		}
	}
}
