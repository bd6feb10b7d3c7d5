/*
 * Holds one entry of a recent-conversation list and lets it pass between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel move the same seventeen values in the
 * same order, so the two must be edited together. setTimestamp derives longTime, the value
 * Recentcomparator sorts on. setName, setToname and setGroupname store their input only after
 * DomXMLReader.restoreXML.
 */
package com.rentedex.uc.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentedex.uc.common.DateUtil;
import com.rentedex.uc.common.DomXMLReader;

import java.util.Date;

public class RecentContacts implements Parcelable
{
	//实例化
	static public final Parcelable.Creator<RecentContacts> CREATOR = new Parcelable.Creator<RecentContacts>()
	{

		@Override
		public RecentContacts[] newArray(int size)
		{
			return new RecentContacts[size];
		}
		//按写入顺序从Parcel中读出各属性，实例化出RecentContacts
		@Override
		public RecentContacts createFromParcel(Parcel source)
		{
			RecentContacts contacts = new RecentContacts();
			// A Parcel is read by position, so reads must follow writeToParcel's order exactly, or
			// values land in the wrong fields. Fields are assigned directly, so restoreXML and the
			// timestamp parsing in the setters do not run here.
			contacts.totalnum = source.readInt();
			contacts.from = source.readString();
			contacts.to = source.readString();
			contacts.type = source.readString();
			contacts.msgType = source.readString();
			contacts.timestamp = source.readString();
			contacts.longTime = source.readLong();
			contacts.body = source.readString();
			contacts.count = source.readString();
			contacts.name = source.readString();
			contacts.toname = source.readString();
			contacts.groupname = source.readString();
			contacts.bare = source.readString();
			contacts.memberid = source.readString();
			contacts.jidm = source.readString();
			contacts.filePath = source.readString();
			// flag travels as an int: writeToParcel stores 1 for true and 0 for false, and any
			// non-zero value reads back as true.
			contacts.flag = source.readInt() != 0 ? true : false;
			return contacts;
		}
	};
	private String name;
	private String bare;
	private int totalnum;
	private String jidm;
	//这是发送方的jid
	private String from;
	//这是接收方的jid
	private String to;
	//发送消息的时间戳
	private String timestamp;
	//发送的消息
	private String body;
	//这是群组消息还是普通消息
	private String type;
	//消息数量
	private String count;
	//“收件人”
	private String toname;
	//这是群组名称
	private String groupname;
	//在群组中
	private String memberid;
	//这是消息类型
	private String msgType;
	//将时间按照 yyyy-MM-dd HH:mm:ss 的格式记成long类型
	private long longTime;

	/**
	 * filePath and flag are public and have no accessors, yet both are carried through the Parcel,
	 * and filePath appears in toString.
	 */
	public String filePath;
	public boolean flag = false;

	public String getJidm()
	{
		return jidm;
	}

	public void setJidm(String jidm)
	{
		this.jidm = jidm;
	}

	public String getMsgType()
	{
		return msgType;
	}

	public void setMsgType(String msgType)
	{
		this.msgType = msgType;
	}

	public int getTotalnum()
	{
		return totalnum;
	}

	public void setTotalnum(int totalnum)
	{
		this.totalnum = totalnum;
	}

	public String getBare()
	{
		return bare;
	}

	public void setBare(String bare)
	{
		this.bare = bare;
	}

	public String getFrom()
	{
		return from;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}

	public String getTo()
	{
		return to;
	}

	public void setTo(String to)
	{
		this.to = to;
	}

	public String getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(String timestamp)
	{
		this.timestamp = timestamp;
		try
		{
			// Only the first 19 characters are parsed, with the T separator turned into a space,
			// so a value shaped like yyyy-MM-ddTHH:mm:ss followed by fractions or a zone offset is
			// matched against yyyy-MM-dd HH:mm:ss and the suffix is ignored.
			Date d1 = DateUtil.parseDateFormat(timestamp.substring(0, 19).replaceAll("T", " "), "yyyy-MM-dd HH:mm:ss");
			setLongTime(d1.getTime());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure leaves longTime at 0, such as a null timestamp or one shorter than 19
			// characters that makes substring throw. Recentcomparator then sorts the entry after
			// every entry with a positive time.
			setLongTime(0);
		}

	}

	public String getBody()
	{
		return body;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public String getCount()
	{
		return count;
	}

	public void setCount(String count)
	{
		this.count = count;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		// Unlike the plain setters, this stores the result of DomXMLReader.restoreXML rather than
		// the raw argument, and getName returns that processed value.
		this.name = DomXMLReader.restoreXML(name);
	}

	public String getToname()
	{
		return toname;
	}

	public void setToname(String toname)
	{
		this.toname = DomXMLReader.restoreXML(toname);
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getGroupname()
	{
		return groupname;
	}

	public void setGroupname(String groupname)
	{
		this.groupname = DomXMLReader.restoreXML(groupname);
	}

	public long getLongTime()
	{
		return longTime;
	}

	public void setLongTime(long longTime)
	{
		this.longTime = longTime;
	}

	public String getMemberid()
	{
		return memberid;
	}

	public void setMemberid(String memberid)
	{
		this.memberid = memberid;
	}

	@Override
	public String toString()
	{
		return "RecentContacts [totalnum=" + totalnum + ", from=" + from + ", to=" + to + ", type=" + type
		        + ", msgType=" + msgType + ", timestamp=" + timestamp + ", longTime=" + longTime + ", body=" + body
		        + ", count=" + count + ", name=" + name + ", toname=" + toname + ", groupname=" + groupname + ", bare="
		        + bare + ", memberid=" + memberid + ", jidm=" + jidm + ", filePath=" + filePath + "]";
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(totalnum);
		dest.writeString(from);
		dest.writeString(to);
		dest.writeString(type);
		dest.writeString(msgType);
		dest.writeString(timestamp);
		dest.writeLong(longTime);
		dest.writeString(body);
		dest.writeString(count);
		dest.writeString(name);
		dest.writeString(toname);
		dest.writeString(groupname);
		dest.writeString(bare);
		dest.writeString(memberid);
		dest.writeString(jidm);
		dest.writeString(filePath);
		dest.writeInt(flag ? 1 : 0);
	}

}
