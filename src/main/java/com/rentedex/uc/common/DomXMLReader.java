/*
 * Turns XML payloads from Smack IQ packets, plus live Smack Message packets, into the app's beans:
 * group info, member lists, recent contacts, chat messages and voice, file, image and vcard
 * metadata. Most public methods follow one pattern. They pass the child element XML through
 * convertXML, feed its UTF-8 bytes to an Android XmlPullParser, and walk events until
 * END_DOCUMENT, picking elements by name. Exceptions are logged and whatever was built so far is
 * returned. Message parsing hands the same parser to private helpers that consume events up to
 * their element's closing tag. Some methods read AppContext.JID or write shared static fields in
 * AppContext.
 */
package com.rentedex.uc.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Xml;

import com.google.gson.Gson;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.base.FileUtils;
import com.rentedex.uc.bean.ChatMessage;
import com.rentedex.uc.bean.Filetrans;
import com.rentedex.uc.bean.GroupInfo;
import com.rentedex.uc.bean.GroupInfoListData;
import com.rentedex.uc.bean.Microtalk;
import com.rentedex.uc.bean.Mycomparator;
import com.rentedex.uc.bean.RecentContacts;
import com.rentedex.uc.bean.Recentcomparator;
import com.rentedex.uc.bean.UserMember;
import com.rentedex.uc.bean.VCardInfo;
import com.rentedex.uc.utils.CMPLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;

/**
 * 功能描述：读取消息的接收类，将xml字符串生成对象
 */
@SuppressLint("DefaultLocale")
public class DomXMLReader {

	//消息类型
	public static final String TYPE_MICROTALK = "microtalk";
	/**
	 * The type strings are compared with the message type attribute in parserMessage and with the
	 * start of the lower-cased packet id in readNewOneMessage. TYPE_CHAT and TYPE_GROUP are also
	 * the values stored as a recent contact's type.
	 */
	public static final String TYPE_FILETRANS = "filetrans";
	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_CHAT = "chat";
	public static final String TYPE_GROUP = "groupchat";
	public static final String TYPE_VCARD = "vcard";
	/**
	 * Used as both the element name and the namespace when readNewOneMessage looks up the card
	 * extension; the parsed message then gets TYPE_VCARD, not this value.
	 */
	public static final String TYPE_VCARD_LIST = "vcardlist";
	
	/**
	 * 变换From方法
	 * 
	 * @param from
	 * @return
	 */
	private static String ChangeFrom(String from) {
		// Drops the resource part only when the last "/" comes after the last "@", then always
		// appends "/mobile". For example, "a@host/pc" gives "a@host/mobile", while "a/b@host"
		// keeps its slash and gives "a/b@host/mobile". An empty input yields "/mobile".
		String temp_from = from;
		if (!StringUtils.isEmpty(from)) {
			if(from.contains("/") && from.lastIndexOf("/") > from.lastIndexOf("@"))
				temp_from = from.substring(0,from.lastIndexOf("/"));
		}
		return temp_from + "/mobile";
	}

	/**
	 * 变换To方法
	 * 
	 * @param to
	 * @return
	 */
	private static String changeTo(String to) {
		// Same resource-stripping rule as ChangeFrom but without a suffix: "a@host/pc" becomes
		// "a@host", and a string with no "/" after its last "@" is returned unchanged, as are null
		// and empty input.
		String temp_to = to;
		if (!StringUtils.isEmpty(to)) {
			if(to.contains("/") && to.lastIndexOf("/") > to.lastIndexOf("@"))
				temp_to = to.substring(0,to.lastIndexOf("/"));	
		}
		return temp_to;
	}

	/**
	 * Must be called while the parser sits on a group_info START_TAG, because it only reads that
	 * tag's attributes and does not advance the parser. An absent attribute gives null for that
	 * field. Only the NA value is unescaped with restoreXML.
	 */
	private static GroupInfo parseGroupInfo(XmlPullParser xmlPP) {
		GroupInfo groupInfo = new GroupInfo();
		groupInfo.setGroupJid(xmlPP.getAttributeValue("", "I"));
		groupInfo.setGroupType(xmlPP.getAttributeValue("", "T"));
		groupInfo.setCreateTime(xmlPP.getAttributeValue("", "C"));
		groupInfo.setUpdateTime(xmlPP.getAttributeValue("", "U"));
		groupInfo.setMemberCount(xmlPP.getAttributeValue("", "M"));
		groupInfo.setOnlineMemberCount(xmlPP.getAttributeValue("", "OM"));
		groupInfo.setGroupName(restoreXML(xmlPP.getAttributeValue("", "NA")));
		groupInfo.setGroupMasterJid(xmlPP.getAttributeValue("", "NI"));
		return groupInfo;
	}

	/**
	 * Returns null when the IQ has no child XML or when no <jids> element appears. The list is
	 * created at <jids>, so that element must open before any <jid>. Otherwise adding to the null
	 * list throws, the exception is logged, and null is returned.
	 */
	public static ArrayList<String> getJidList(IQ iq) {
		// Only logs whether the packet id matches; the result does not gate the parsing below.
		CMPLog.i("aa", iq.getPacketID().equals("get_jid_list_flag") + "");
		String xmlFile = iq.getChildElementXML();
		ArrayList<String> members = null;
		if (StringUtils.isEmpty(xmlFile)) {
			return members;
		}
		xmlFile = convertXML(xmlFile);
		XmlPullParser xmlPP = Xml.newPullParser();

		try {
			InputStream in = new ByteArrayInputStream(xmlFile.getBytes("utf-8"));
			xmlPP.setInput(in, "utf-8");
			int eventType = xmlPP.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String elementName = xmlPP.getName();
					if("jids".equals(elementName)) {
						members = new ArrayList<String>();
                    } else if ("jid".equals(elementName)) {
						// nextText reads the element text and leaves the parser on </jid>, so the
						// loop's next() continues after this element. Empty ids are skipped.
						String jid = xmlPP.nextText();
						if(!TextUtils.isEmpty(jid)) {
							members.add(jid);
						}
                    }
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPP.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			CMPLog.e("im", "getNewJid error " + e.getMessage());
		}
		return members;
	}
	
	/**
	 * Each Pair holds the memberid element text first and its jid attribute second. The list is
	 * null if the IQ is empty or no <memberids> element opens before the entries. Unlike
	 * getJidList, empty texts are kept.
	 */
	public static List<Pair<String, String>> getMemberIdList(IQ iq) {
		CMPLog.i("aa", iq.getPacketID().equals("get_memberid_list_flag") + "");
		String xmlFile = iq.getChildElementXML();
		List<Pair<String, String>> memberIds = null;
		if (StringUtils.isEmpty(xmlFile)) {
			return memberIds;
		}
		xmlFile = convertXML(xmlFile);
		XmlPullParser xmlPP = Xml.newPullParser();

		try {
			InputStream in = new ByteArrayInputStream(xmlFile.getBytes("utf-8"));
			xmlPP.setInput(in, "utf-8");
			int eventType = xmlPP.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String elementName = xmlPP.getName();
					if("memberids".equals(elementName)) {
						memberIds = new ArrayList<Pair<String, String>>();
                    } else if ("memberid".equals(elementName)) {
                    	// The attribute is read before nextText because nextText moves the parser
                    	// off the start tag, after which its attributes are no longer available.
                    	String jid = xmlPP.getAttributeValue("", "jid");
						String memberId = xmlPP.nextText();
						memberIds.add(Pair.create(memberId, jid));
                    }
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPP.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			CMPLog.e("im", "getNewJid error " + e.getMessage());
		}
		return memberIds;
	}
	
	/**
	 * 创建成功返回该群组,失败返回null
	 * @param iq
	 * @return
	 */
	public static Pair<Boolean, GroupInfo> isSuccessCreateGroup(IQ iq) {
		// The returned Pair is never null. Its first value is true only when the packet id is
		// exactly "create_group_flag" and the type is RESULT. Its second value comes from
		// getSingleGroupInfo, which can still be null if the reply has no group_info element.
		boolean result = false;
		GroupInfo groupInfo = null;
		if(iq.getPacketID().equals("create_group_flag")) {
			if(iq.getType() == IQ.Type.ERROR) {
				result = false;
			}else if(iq.getType() == IQ.Type.RESULT) {
				result = true;
				groupInfo = getSingleGroupInfo(iq);
			}
		}
		return Pair.create(result, groupInfo);
	}
	
	/**
	 * 移除成功返回true,失败返回false
	 * @param iq
	 * @return
	 */
	public static boolean isSuccessRemoveGroupMember(IQ iq) {
		// Any other packet id or IQ type, including ERROR, yields false; the ERROR branch only
		// restates the default.
		boolean result = false;
		if(iq.getPacketID().equals("remove_group_member_flag")) {
			if(iq.getType() == IQ.Type.ERROR) {
				result = false;
			}else if(iq.getType() == IQ.Type.RESULT) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 返回单个修改的群组名称
	 * @param iq
	 * @return
	 */
	public static String isSuccessRenameGroupName(IQ iq) {
		// Returns "" when the packet id does not match, when the type is not RESULT, or when the
		// reply carries no group_name element.
		String groupName = "";
		if(iq.getPacketID().equals("rename_group_name_flag")) {
			if(iq.getType() == IQ.Type.RESULT) {
				groupName = getRenameGroupName(iq);
			}
		}
		return groupName;
	}
	
	/**
	 * The element name is matched case-insensitively, and if several group_name elements appear
	 * the last one wins. Parse errors are logged and leave whatever name was read before them.
	 */
	private static String getRenameGroupName(IQ iq) {
		String xmlFile = iq.getChildElementXML();
		String groupName = "";
		if (StringUtils.isEmpty(xmlFile)) {
			return groupName;
		}
		
		xmlFile = convertXML(xmlFile);
		XmlPullParser xmlPP = Xml.newPullParser();
		try {
			InputStream in = new ByteArrayInputStream(xmlFile.getBytes("utf-8"));
			xmlPP.setInput(in, "utf-8");
			int eventType = xmlPP.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String elementName = xmlPP.getName();
					if ("group_name".equalsIgnoreCase(elementName)) {
						groupName = restoreXML(xmlPP.nextText());
                    }
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPP.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			CMPLog.e("im", "getRenameGroupName error " + e.getMessage());
		}
		return groupName;
	}
	
	/**
	 * 退出群组返回成功true,失败false
	 * @param iq
	 * @return
	 */
	public static boolean isSuccessExitGroup(IQ iq) {
		// The same id-and-type check as the other isSuccess methods, here keyed on
		// "exit_group_flag".
		boolean result = false;
		if(iq.getPacketID().equals("exit_group_flag")) {
			if(iq.getType() == IQ.Type.ERROR) {
				result = false;
			}else if(iq.getType() == IQ.Type.RESULT) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 解散群组成功返回true,失败返回false
	 * @param iq
	 * @return
	 */
	public static boolean isSuccessDestroyGroup(IQ iq) {
		// The packet id must equal "destory_group_flag" character for character; any other id
		// returns false without looking at the type.
		boolean result = false;
		if(iq.getPacketID().equals("destory_group_flag")) {
			if(iq.getType() == IQ.Type.ERROR) {
				result = false;
			}else if(iq.getType() == IQ.Type.RESULT) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 添加成功返回true,失败返回false
	 * @param iq
	 * @return
	 */
	public static boolean isSuccessAddGroupMember(IQ iq) {
		// True only for an exact "add_group_member_flag" id with type RESULT.
		boolean result = false;
		if(iq.getPacketID().equals("add_group_member_flag")) {
			if(iq.getType() == IQ.Type.ERROR) {
				result = false;
			}else if(iq.getType() == IQ.Type.RESULT) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 获取所有群组列表
	 * 
	 * @param xmlFile
	 * @return
	 */
	public static GroupInfoListData getAllGroupList(String xmlFile) {
		// The containers are created at START_DOCUMENT, the first event after setInput. group_info
		// attributes are read at its start tag and the object is added at its end tag. The list
		// and the paging map are attached only at </groups>, so a document without that end tag
		// returns data with no result list. A null or unparsable string is logged and gives null
		// or partly filled data.
		XmlPullParser xmlPP = Xml.newPullParser();
		GroupInfoListData groupInfoListData = null;
		ArrayList<GroupInfo> groupInfoList = null;
		GroupInfo groupInfo = null;
		Map<String, String> extendMap = null;
		xmlFile = convertXML(xmlFile);
		try {
			InputStream in = new ByteArrayInputStream(xmlFile.getBytes("utf-8"));
			xmlPP.setInput(in, "utf-8");
			int eventType = xmlPP.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					groupInfoListData = new GroupInfoListData();
					groupInfoList = new ArrayList<GroupInfo>();
					break;
				case XmlPullParser.START_TAG:
					String elementName = xmlPP.getName();
					if ("group_info".equals(elementName)) {
                        groupInfo = parseGroupInfo(xmlPP);
                    } else if ("groups".equals(elementName)) {
                        // For example, <groups total="20" current="1"> gives the map {total="20",
                        // current="1"}; a missing attribute is stored as a null value.
                        String total = xmlPP.getAttributeValue("","total");
                        String current = xmlPP.getAttributeValue("","current");
                        extendMap = new HashMap<String, String>();
                        extendMap.put("total",total);
                        extendMap.put("current",current);
                    }
					break;
				case XmlPullParser.END_TAG:
					if ("group_info".equals(xmlPP.getName())) {
						groupInfoList.add(groupInfo);
                    } else if ("groups".equals(xmlPP.getName())) {
						groupInfoListData.setResultList(groupInfoList);
						if (extendMap != null) {
                            groupInfoListData.setExtendMap(extendMap);
                        }
                    }
					break;
				}
				eventType = xmlPP.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			CMPLog.i("Other", "pull " + e.getMessage());
		}
		return groupInfoListData;
	}

	/**
	 * 获取在群主动刷新群的信息
	 * 
	 * @param iq
	 * @return
	 */
	public static GroupInfo getSingleGroupInfo(IQ iq) {
		// Returns the attributes of the last group_info element in the reply, or null when there
		// is none. A null child XML makes getBytes throw inside the try, so null is returned after
		// logging.
		XmlPullParser xmlPP = Xml.newPullParser();
		String  xmlFile = iq.getChildElementXML();
		xmlFile = convertXML(xmlFile);
		GroupInfo groupInfo = null;
		try {
			InputStream in = new ByteArrayInputStream(xmlFile.getBytes("utf-8"));
			xmlPP.setInput(in, "utf-8");
			int eventType = xmlPP.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String elementName = xmlPP.getName();
					if ("group_info".equals(elementName)) {
                        groupInfo = parseGroupInfo(xmlPP);
                    }
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPP.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			CMPLog.i("Other", "pull " + e.getMessage());
		}
		return groupInfo;
	}

	/**
	 * Takes the M attribute of the last <jid> element, unescaped; stays "" when no jid element
	 * exists or parsing fails first.
	 */
	public static String getMood(IQ iq) {
        XmlPullParser xmlPP = Xml.newPullParser();
        String xmlFile = iq.getChildElementXML();
        xmlFile = convertXML(xmlFile);
        String mood = "";
        try {
            InputStream in = new ByteArrayInputStream(xmlFile.getBytes("utf-8"));
            xmlPP.setInput(in, "utf-8");
            int eventType = xmlPP.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String elementName = xmlPP.getName();
                    if ("jid".equals(elementName)) {
                        mood = restoreXML(xmlPP.getAttributeValue("", "M"));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                }
                eventType = xmlPP.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CMPLog.i("Other", "getMood " + e.getMessage());
        }
        return mood;
    }
	
	/**
	 * Unlike the other IQ readers, this passes the raw XML without convertXML or an empty check;
	 * null or empty input fails inside the try and returns null. Each <jid> maps its J attribute
	 * to its N attribute, so a repeated J keeps the last name.
	 */
	public static HashMap<String, String> getGroupMembers(IQ iq) {
		XmlPullParser xmlPP = Xml.newPullParser();
		String xmlFile = iq.getChildElementXML();
		HashMap<String, String> members = null;

        try {
            InputStream in = new ByteArrayInputStream(xmlFile.getBytes("utf-8"));
            xmlPP.setInput(in, "utf-8");
            int eventType = xmlPP.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String elementName = xmlPP.getName();
                    if ("group_members".equals(elementName)) {
                        members = new HashMap<String, String>();
                    } else if ("jid".equals(elementName)) {
                        String jid = xmlPP.getAttributeValue("", "J");
                        String name = xmlPP.getAttributeValue("", "N");
                        members.put(jid, name);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                }
                eventType = xmlPP.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CMPLog.i("Other", "getMood " + e.getMessage());
        }
        return members;
    }
	
	/**
	 * iq读取最近联系人列表和单个消息
	 * @param iq
	 * @return
	 */
	public static ArrayList<RecentContacts> readNewXML(IQ iq) {
		// Returns null for an empty IQ or when no <messages> element appears. The totalnum text is
		// stored as a string in the shared AppContext.TOTAL_CONTACTS_NUMBER. Contacts are sorted
		// with Recentcomparator even when parsing stopped early, so a partial list still comes
		// back ordered.
		String xmlFile = iq.getChildElementXML();
		if (StringUtils.isEmpty(xmlFile)) {
			return null;
		}
		xmlFile = convertXML(xmlFile);
		XmlPullParser xmlPP = Xml.newPullParser();
		ArrayList<RecentContacts> RecentContacts = null;
		try {
			InputStream in = new ByteArrayInputStream(xmlFile.getBytes("utf-8"));
			xmlPP.setInput(in, "utf-8");
			int eventType = xmlPP.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT://判断当前事件是否是XmlPullParser.START_DOCUMENT，即开始读XML
					break;
				case XmlPullParser.START_TAG://判断当前事件是否是XmlPullParser.START_TAG，即开始新元素的读开关
					String elementName = xmlPP.getName();
					if ("totalnum".equals(elementName)) {
						AppContext.TOTAL_CONTACTS_NUMBER = xmlPP.nextText();
                    } else if ("messages".equals(elementName)) {
						RecentContacts = new ArrayList<RecentContacts>();
                    } else if ("message".equals(elementName)) {
                        // parserMessageToContact consumes events through the matching </message>,
                        // so the outer loop resumes after this message. A message read before
                        // <messages> is parsed but dropped because the list is still null. A
                        // contact with an empty bare id is also dropped.
                        RecentContacts RecentContact = parserMessageToContact(xmlPP);
                        if(RecentContacts != null && RecentContact != null && RecentContact.getBare() != null && !"".equals(RecentContact.getBare()))
                        	RecentContacts.add(RecentContact);
                    }
					break;
				case XmlPullParser.END_TAG://判断当前事件是否是XmlPullParser.END_TAG，即是否是元素的读结束 
					break;
				}
				eventType = xmlPP.next();// 进入下一个元素读取，如果当前事件是关闭了就结束该函数
			}
		} catch (Exception e) {
			e.printStackTrace();
			CMPLog.e("im", "readNewXML error " + e.getMessage());
		}
		if(RecentContacts != null) {
			Collections.sort(RecentContacts, new Recentcomparator());
		}
		return RecentContacts;
	}
	
	/**
	 * The raw from, to, timestamp and type attributes are stored first. Bare ids without resources
	 * then decide which side of the conversation the contact is.
	 */
	private static RecentContacts parserMessageToContact(XmlPullParser xmlPP) {
		RecentContacts msg = new RecentContacts();
		String from = xmlPP.getAttributeValue("", "from");//需要，用来判断
		String to = xmlPP.getAttributeValue("", "to");
		String timestamp = xmlPP.getAttributeValue("", "timestamp");
		String typeValue = xmlPP.getAttributeValue("", "type");
		//不需要截取
		msg.setFrom(from);
		msg.setTo(to);
		msg.setTimestamp(timestamp);
		msg.setMsgType(typeValue);
		
		from = deleteSuffix(from);
		to = deleteSuffix(to);
		//都需要获取
		String myJid = AppContext.JID.substring(0,AppContext.JID.lastIndexOf("/"));
		if(to.contains("@group")) {
			msg.setBare(to);
			msg.setType(DomXMLReader.TYPE_GROUP);
		}else {
			msg.setType(DomXMLReader.TYPE_CHAT);
			if(myJid.equals(from)) {
				msg.setBare(to);
			}else {
				msg.setBare(from);
			}
		}
		// This loop reads the children of the current <message> element and ends only at its end
		// tag. An exception from reading a value is logged and the loop goes on with the next
		// event. A parser error, or the end of the document without a </message>, ends the loop.
		// The parse helpers below follow the same pattern.
		boolean done = false;
		while (!done) {
			int eventType;
			try {
				eventType = xmlPP.next();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						String elementName = xmlPP.getName();
						if ("name".equals(elementName)) {
						    msg.setName(restoreXML(xmlPP.nextText()));
		                } else if ("body".equals(elementName)) {
		                    msg.setBody(xmlPP.nextText());
		                } else if ("toname".equals(elementName)) {
		                    msg.setToname(restoreXML(xmlPP.nextText()));
		                } else if ("count".equals(elementName)) {
		                    msg.setCount(xmlPP.nextText());
		                } else if ("groupname".equals(elementName)) {
		                    msg.setGroupname(restoreXML(xmlPP.nextText()));
		                } else if ("type".equals(elementName)) {
	                		// The type child's text is only logged; nextText is still needed to
	                		// move past the element.
	                		CMPLog.i("readNewXML", "readNewXML type " + xmlPP.nextText());
	                	} else if ("microtalk".equals(elementName)) {
		                    msg.setMsgType("microtalk");
		                    // Passing null makes the helper just skip ahead to </microtalk>. Its
		                    // children, such as a filetrans <name>, are then never seen by this
		                    // loop and cannot overwrite the contact's fields.
		                    parseMicrotalk(xmlPP,null);
	                    } else if ("filetrans".equals(elementName)) {
		                    msg.setMsgType("filetrans");
	         	            parseFileTrans(xmlPP,null,false);
		                } else if ("image".equals(elementName)) {
		                    msg.setMsgType("image");
		                    parseImage(xmlPP,null);
		                } else if ("vcard".equals(elementName)) {
		                    msg.setMsgType("vcard");
		                }
						break;
					case XmlPullParser.END_TAG://判断当前事件是否是XmlPullParser.END_TAG，即是否是元素的读结束 
						if(xmlPP.getName().equals("message")) {
							done = true;
						}
						break;
					case XmlPullParser.END_DOCUMENT:
						done = true;
						break;
				}
			} catch (Exception e) {
				CMPLog.e("im","parserMessage error " + e.getMessage());
				e.printStackTrace();
				if (!(e instanceof RuntimeException)) done = true;
			}
		}
		return msg;
	}
	/**
	 * iq拉下消息
	 * @param iq
	 * @return
	 */
	public static ArrayList<ChatMessage> readNewMessage(IQ iq) {
		// An empty IQ yields an empty list, not null. A non-numeric totalnum throws
		// NumberFormatException, which the outer catch logs, stopping the parse with the messages
		// gathered so far. The result keeps only messages with usable timestamps, each given a
		// date label or null.
		String xmlFile = iq.getChildElementXML();
		ArrayList<ChatMessage> Messages = null;
		if (StringUtils.isEmpty(xmlFile)) {
			return new ArrayList<ChatMessage>();
		}
		xmlFile = convertXML(xmlFile);
		XmlPullParser xmlPP = Xml.newPullParser();

		try {
			InputStream in = new ByteArrayInputStream(xmlFile.getBytes("utf-8"));
			xmlPP.setInput(in, "utf-8");
			int eventType = xmlPP.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String elementName = xmlPP.getName();
					if ("totalnum".equals(elementName)) {
						String totalnum = xmlPP.nextText();
						// totalnum is stored in the shared AppContext.TOTAL_CHAT_NUMBER; an absent
						// text counts as 0.
						AppContext.TOTAL_CHAT_NUMBER =  (totalnum == null ? 0 : Integer.parseInt(totalnum));
                    } else if ("messages".equals(elementName)) {
						Messages = new ArrayList<ChatMessage>();
                    } else if ("message".equals(elementName)) {
                        ChatMessage msg = parserMessage(xmlPP);
                        Messages.add(msg);
                    }
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPP.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			CMPLog.e("im", "readNewXML error " + e.getMessage());
		}
		
		// Mycomparator sets the order before labels are assigned, because each label depends on
		// the gap to the message kept just before it.
		ArrayList<ChatMessage> MessagesSave = new ArrayList<ChatMessage>();
		if (Messages != null && Messages.size() > 0) {
			Collections.sort(Messages, new Mycomparator());
			ChatMessage contact;
			Long tempDate = null;
			int dateLength = 1;
			Date d1 = null;
			String t2 = null;
			for (int i = 0; i < Messages.size(); i++) {
				contact = Messages.get(i);
				// A message with no timestamp, or one of 19 characters or fewer, is left out of
				// the result. The length check also makes substring(0,19) below valid.
				if(contact.getTimestamp() == null || contact.getTimestamp().length() <= 19) continue;
					// A label is set for index 0 or when the getLongTime gap to the previous kept
					// message, divided by 60000 and truncated, exceeds dateLength (1). Example: a
					// gap of 100000 gives 1, so no label; 150000 gives 2, so a label. tempDate
					// moves on every kept message, so gaps are measured between neighbours, not
					// from the last labelled one.
					if ((tempDate != null && (int)((contact.getLongTime() - tempDate) / 60000) > dateLength) || i == 0) {
						// The first 19 characters hold the date and time in "yyyy-MM-ddTHH:mm:ss"
						// form. Replacing "T" with a space fits the parse pattern, and DateUtil
						// renders the date relative to now.
						t2 = contact.getTimestamp().substring(0,19);
						t2 = t2.replaceAll("T", " ");
						d1 = DateUtil.parseDateFormat(t2, "yyyy-MM-dd HH:mm:ss");
						contact.setDateString(DateUtil.getDateFotSample(new Date(), d1));
						tempDate = contact.getLongTime();
					} else {
						contact.setDateString(null);
						tempDate = contact.getLongTime();
					}
					MessagesSave.add(contact);
			}
		}
		return MessagesSave;
	}
	
	/**
	 * Direction codes come out odd when the bare sender equals the own bare JID and even
	 * otherwise. Base 1/0, then by the type attribute: microtalk 9/8, filetrans 5/4, image 3/2.
	 * Child elements can override both type and direction: a video file name gives 7/6 and a vcard
	 * gives 11/10.
	 */
	private static ChatMessage parserMessage(XmlPullParser xmlPP) {
		ChatMessage msg = new ChatMessage();
		String from = xmlPP.getAttributeValue("", "from");
		String to = xmlPP.getAttributeValue("", "to");
		String timestamp = xmlPP.getAttributeValue("", "timestamp");
		String typeValue = xmlPP.getAttributeValue("", "type");
		//不需要截取
		msg.setFrom(from);
		msg.setTo(to);
		msg.setTimestamp(timestamp);
		msg.setType(typeValue);//需要，用来判断
		
		from = deleteSuffix(from);
		to = deleteSuffix(to);
		// The jid is the sender's bare id, even for messages the user sent.
		msg.setJid(from);
		
		boolean isTo = false;
		
		//都需要获取
		String myJid = AppContext.JID.substring(0,AppContext.JID.lastIndexOf("/"));
		if(myJid.equals(from)) {
			isTo = true;
			msg.setDirection(1);//需要，设置属性
		}else {
			msg.setDirection(0);//需要，设置属性
		}
		
		// A groupchat type keeps the base direction 0 or 1.
		if(DomXMLReader.TYPE_MICROTALK.equals(typeValue)) {
			msg.setDirection((isTo)? 9 : 8);//需要，设置属性
		}else if(DomXMLReader.TYPE_GROUP.equals(typeValue)) {
			//不设置属性
		}else if(DomXMLReader.TYPE_FILETRANS.equals(typeValue)) {
			msg.setDirection((isTo)? 5 : 4);
		}else if(DomXMLReader.TYPE_IMAGE.equals(typeValue)) {
			msg.setDirection((isTo)? 3 : 2);
		}
		
		boolean done = false;
		while (!done) {
			int eventType;
			try {
				eventType = xmlPP.next();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						String elementName = xmlPP.getName();
						if ("name".equals(elementName)) {
						    msg.setName(restoreXML(xmlPP.nextText()));
		                } else if ("body".equals(elementName)) {
		                    msg.setBody(restoreXML(xmlPP.nextText()));
		                } else if ("toname".equals(elementName)) {
		                    msg.setToname(restoreXML(xmlPP.nextText()));
		                } else if ("count".equals(elementName)) {
		                    msg.setCount(xmlPP.nextText());
		                } else if ("groupname".equals(elementName)) {
		                    msg.setGroupname(restoreXML(xmlPP.nextText()));
		                } else if ("type".equals(elementName)) {
	                		CMPLog.i("readNewXML", "readNewXML type " + xmlPP.nextText());
	                	} else if ("microtalk".equals(elementName)) {
		                    msg.setType("microtalk");
		                    parseMicrotalk(xmlPP,msg);
	                    } else if ("filetrans".equals(elementName)) {
		                    msg.setType("filetrans");
	         	            parseFileTrans(xmlPP,msg,isTo);
		                } else if ("image".equals(elementName)) {
		                    msg.setType("image");
		                    parseImage(xmlPP,msg);
		                } else if ("vcard".equals(elementName)) {
		                	// The direction is set here, before parseVCard consumes the card
		                	// children, because parseVCard itself never touches the direction.
		                	msg.setType(TYPE_VCARD);
		                	msg.setDirection(isTo? 11 : 10);//需要，设置属性
		                	parseVCard(xmlPP,msg);
		                }
						break;
					case XmlPullParser.END_TAG://判断当前事件是否是XmlPullParser.END_TAG，即是否是元素的读结束 
						if(xmlPP.getName().equals("message")) {
							done = true;
						}
						break;
					case XmlPullParser.END_DOCUMENT:
						done = true;
						break;
				}
			} catch (Exception e) {
				CMPLog.e("im","parserMessage error " + e.getMessage());
				e.printStackTrace();
				if (!(e instanceof RuntimeException)) done = true;
			}
		}
		return msg;
	}

	/**
	 * Reads id into the picture id and id_thumbnail into the thumbnail id, only when msg is
	 * non-null. It always consumes events through </image>, so the caller's loop resumes after the
	 * image element.
	 */
	private static void parseImage(XmlPullParser xmlPP,ChatMessage msg) {
		boolean done = false;
		while (!done) {
			int eventType;
			try {
				eventType = xmlPP.next();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						String elementName = xmlPP.getName();
						if(msg != null) {
							if ("id".equals(elementName)) {
							    msg.setPicId(xmlPP.nextText());
			                } else if ("id_thumbnail".equals(elementName)) {
								msg.setPicThumbid(xmlPP.nextText());
			                } 
						}
						break;
					case XmlPullParser.END_TAG://判断当前事件是否是XmlPullParser.END_TAG，即是否是元素的读结束 
						if(xmlPP.getName().equals("image")) {
							done = true;
						}
						break;
					case XmlPullParser.END_DOCUMENT:
						done = true;
						break;
				}
			} catch (Exception e) {
				CMPLog.e("im","parseImage error " + e.getMessage());
				e.printStackTrace();
				if (!(e instanceof RuntimeException)) done = true;
			}
		}
	}
	
	/**
	 * 解析名片消息
	 */
	private static void parseVCard(XmlPullParser xmlPP,ChatMessage msg) {
		// Each child element's text is collected into one VCardInfo. At </vcard> it is serialized
		// with Gson into msg's vcard field, so a document that ends before </vcard> leaves that
		// field unset. Only the N value is unescaped.
		boolean done = false;
		VCardInfo vcardInfo = new VCardInfo();
		while (!done) {
			int eventType;
			try {
				eventType = xmlPP.next();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						String elementName = xmlPP.getName();
						if(msg != null) {
							
							// nextText is called for every child before the name checks, so
							// unknown children are consumed too. If a child holds nested elements,
							// nextText throws a checked parser exception, which ends the loop
							// without storing the card.
							String info = xmlPP.nextText();
							if(info == null) info = "";
							
							//姓名
							if ("N".equals(elementName)) {
								vcardInfo.setCardName(restoreXML(info));
							}
							
							//手机号
							else if("MT".equals(elementName)){
								vcardInfo.setMobilePhone(info);
							}
							//iPhone号
							else if ("IPH".equals(elementName)) {
								vcardInfo.setIphone(info);
							}
							//家庭号码
							else if("AD".equals(elementName)){
								vcardInfo.setHomePhone(info);
							}  
							//工作号码
							else if("WK".equals(elementName)){
								vcardInfo.setWorkPhone(info);
							} 
							//总机
							else if("HE".equals(elementName)){
								vcardInfo.setHostPhone(info);
							} 
							//家庭传真
							else if("ADF".equals(elementName)){
								vcardInfo.setHomeFax(info);
							} 
							//工作传真
							else if("WKF".equals(elementName)){
								vcardInfo.setWorkFax(info);
							} 
							//其他传真
							else if("OTF".equals(elementName)){
								vcardInfo.setOtherFax(info);
							} 
							//寻呼机
							else if("PG".equals(elementName)){
								vcardInfo.setPager(info);
							} 
							//其他电话
							else if("OT".equals(elementName)){
								vcardInfo.setOtherPhone(info);
							} 
							//家庭邮箱
							else if("ADE".equals(elementName)){
								vcardInfo.setHomeEmail(info);
							}
							//工作邮箱
							else if("WKE".equals(elementName)){
								vcardInfo.setWorkEmail(info);
							}
							//其他邮箱
							else if("OTE".equals(elementName)){
								vcardInfo.setOtherEmail(info);
							}
						}
						break;
					case XmlPullParser.END_TAG://判断当前事件是否是XmlPullParser.END_TAG，即是否是元素的读结束 
						if("vcard".equals(xmlPP.getName())) {
							Gson g = new Gson();
							msg.setVcardInfo(g.toJson(vcardInfo));
							done = true;
						}
						break;
					case XmlPullParser.END_DOCUMENT:
						done = true;
						break;
				}
			} catch (Exception e) {
				CMPLog.e("im","parseImage error " + e.getMessage());
				e.printStackTrace();
				if (!(e instanceof RuntimeException)) done = true;
			}
		}
	}
	
	/**
	 * Fills file id, name and size when msg is non-null, and always consumes through </filetrans>.
	 * The file name decides the direction: a name ending in .mov or .mp4 in any letter case gives
	 * 7 if sent by the user and 6 otherwise; any other name gives 5 or 4.
	 */
	private static void parseFileTrans(XmlPullParser xmlPP,ChatMessage msg,boolean isTo) {
		
		boolean done = false;
		while (!done) {
			int eventType;
			try {
				eventType = xmlPP.next();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						String elementName = xmlPP.getName();
						if(msg != null) {
							if ("id".equals(elementName)) {
							    msg.setFileId(xmlPP.nextText());
			                } else if ("name".equals(elementName)) {
			                	String fileName = xmlPP.nextText();
			                	msg.setFileName(fileName);
			                	// Example: "Clip.MP4" lower-cases to "clip.mp4", so a received
			                	// file gets direction 6.
			                	if(fileName.toLowerCase().endsWith(".mov") || fileName.toLowerCase().endsWith(".mp4")) {
			                		msg.setDirection((isTo)? 7 : 6);//需要，设置属性
			                	}else {
			                		msg.setDirection((isTo)? 5 : 4);//需要，设置属性
			                	}
			                } else if ("size".equals(elementName)) {
			                	// A non-numeric size throws NumberFormatException, a
			                	// RuntimeException, so it is logged and the loop continues with
			                	// the next event; the size then stays unset.
			                	msg.setFileSize(FileUtils.getFileSizebyk(Double.parseDouble(xmlPP.nextText())));
			                } 
						}
						break;
					case XmlPullParser.END_TAG://判断当前事件是否是XmlPullParser.END_TAG，即是否是元素的读结束 
						if(xmlPP.getName().equals("filetrans")) {
							done = true;
						}
						break;
					case XmlPullParser.END_DOCUMENT:
						done = true;
						break;
				}
			} catch (Exception e) {
				CMPLog.e("im","parseFileTrans error " + e.getMessage());
				e.printStackTrace();
				if (!(e instanceof RuntimeException)) done = true;
			}
		}
	}
	
	/**
	 * Stores the id as the talk id and the size text as given; like the other helpers it stops at
	 * </microtalk> or the end of the document.
	 */
	private static void parseMicrotalk(XmlPullParser xmlPP,ChatMessage msg) {
		boolean done = false;
		while (!done) {
			int eventType;
			try {
				eventType = xmlPP.next();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						String elementName = xmlPP.getName();
						if(msg != null) {
							if ("id".equals(elementName)) {
							    msg.setTalkid(xmlPP.nextText());
			                } else if ("size".equals(elementName)) {
				                msg.setSize(xmlPP.nextText());
			                }
						}
						break;
					case XmlPullParser.END_TAG://判断当前事件是否是XmlPullParser.END_TAG，即是否是元素的读结束 
						if(xmlPP.getName().equals("microtalk")) {
							done = true;
						}
						break;
					case XmlPullParser.END_DOCUMENT:
						done = true;
						break;
				}
			} catch (Exception e) {
				CMPLog.e("im","parseMicrotalk error " + e.getMessage());
				e.printStackTrace();
				if (!(e instanceof RuntimeException)) done = true;
			}
		}
	}
	
	/**
	 * iq单个消息
	 * @param message
	 * @return
	 */
	public static ChatMessage readNewOneMessage(Message message) {
		// Builds a ChatMessage from a live Smack Message instead of XML text. Extension values are
		// read first. Group-change notifications then return early. Otherwise type and direction
		// are decided first by the packet id prefix, then by whichever typed extensions are
		// present, checked in a fixed order so a later one overrides an earlier one. Only even,
		// received-side direction codes are set here.
		CMPLog.i("message", "message=" + message.toXML());
		ChatMessage msg = null;
		if (message != null) {
			String id = message.getPacketID();
			msg = new ChatMessage();
			
			String from = message.getFrom();
			String to = message.getTo();
			msg.setFrom(from);
			msg.setTo(to);
			
			String typeValue = message.getType().name();
			msg.setType(typeValue);
			
			if(!StringUtils.isEmpty(from)) {
				msg.setJid(deleteSuffix(from));
			}
			
			// The extension with element name "extension" and an empty namespace carries names,
			// the timestamp and an optional user; it is used only when Smack left it as a
			// DefaultPacketExtension.
			PacketExtension pe = message.getExtension("extension", "");
			if(pe != null && pe instanceof DefaultPacketExtension) {
				DefaultPacketExtension mDpe = (DefaultPacketExtension) pe;
				msg.setGroupname(mDpe.getValue("groupname"));
				msg.setName(mDpe.getValue("name"));
				msg.setToname(mDpe.getValue("toname"));
				
				String timestamp = mDpe.getValue("timestamp");
				
				// isHaveTime is recorded before the fallback below replaces a missing timestamp
				// with the current UTC time, so callers can tell a server time from a local one.
				msg.isHaveTime = !StringUtils.isEmpty(timestamp);
				
				if(StringUtils.isEmpty(timestamp)) {
					timestamp = DateUtil.getUTCDate();
				}
				
				msg.setTimestamp(timestamp);
				
				String user = mDpe.getValue("user");
				if(user != null) {
					// A user value replaces the jid derived from the sender address.
					msg.setJid(user);
				}
			}
			
			//群组变动通知直接返回
			if("destroy_group".equals(typeValue) || "add_group".equals(typeValue)
					|| "exit_group".equals(typeValue) || "kitout_group".equals(typeValue)) {
				// These four type names return right after the extension values are read, with no
				// direction, body or media fields set.
				return msg;
			}

			msg.setDirection(0);//需要，设置属性
			if(id != null) {
				// The id is lower-cased before the prefix test, so an id such as "Image_12" counts
				// as an image message with direction 2.
				if(id.toLowerCase().startsWith(DomXMLReader.TYPE_MICROTALK)) {
					msg.setDirection(8);//需要,设置属性
					msg.setType(DomXMLReader.TYPE_MICROTALK);
				}else if(id.toLowerCase().startsWith(DomXMLReader.TYPE_FILETRANS)) {
					msg.setDirection(6);//需要，设置属性
					msg.setType(DomXMLReader.TYPE_FILETRANS);
				}else if(id.toLowerCase().startsWith(DomXMLReader.TYPE_IMAGE)) {
					msg.setDirection(2);//需要，设置属性
					msg.setType(DomXMLReader.TYPE_IMAGE);
				}
			}
			
			String body = message.getBody();
			if (!StringUtils.isEmpty(body)) {
				// An empty body leaves the body field unset rather than storing "".
				msg.setBody(restoreXML(body));
			} 
			
			PacketExtension peMicrotalk = message.getExtension("microtalk", "microtalk");
			if(peMicrotalk != null && peMicrotalk instanceof DefaultPacketExtension) {
				DefaultPacketExtension mDpe = (DefaultPacketExtension) peMicrotalk;
				msg.setTalkid(mDpe.getValue("id"));
				msg.setSize(mDpe.getValue("size"));
				msg.setDirection(8);//需要，设置属性
				msg.setType(DomXMLReader.TYPE_MICROTALK);
			}
				
			PacketExtension peFileTrans = message.getExtension("filetrans", "filetrans");
			if(peFileTrans != null && peFileTrans instanceof DefaultPacketExtension) {
				DefaultPacketExtension mDpe = (DefaultPacketExtension) peFileTrans;
				msg.setFileId(mDpe.getValue("id"));
				String fileName = mDpe.getValue("name");
				msg.setFileName(fileName);
				
				// The same .mov/.mp4 rule as parseFileTrans, but only the received codes 6 and 4
				// are used; the null check covers a filetrans extension without a name.
				if(fileName != null && (fileName.toLowerCase().endsWith(".mov") || fileName.toLowerCase().endsWith(".mp4"))) {
					msg.setDirection(6);//需要，设置属性
				}else {
					msg.setDirection(4);//需要，设置属性
				}
				
				String size = mDpe.getValue("size");
				// The length check keeps an empty size out of parseDouble. A non-numeric size
				// still throws NumberFormatException, which is not caught here and reaches the
				// caller.
				if(size != null && size.length() > 0) {
					msg.setFileSize(FileUtils.getFileSizebyk(Double.parseDouble(size)));
				}
			}
			
			PacketExtension peImage = message.getExtension("image", "image");
			if(peImage != null && peImage instanceof DefaultPacketExtension) {
				DefaultPacketExtension mDpe = (DefaultPacketExtension) peImage;
				msg.setPicId(mDpe.getValue("id"));
				msg.setPicThumbid(mDpe.getValue("id_thumbnail"));
				msg.setDirection(2);//需要，设置属性
				msg.setType(DomXMLReader.TYPE_IMAGE);
			}
			
			// The card values are read directly from the extension; none of them is unescaped,
			// unlike the N value in parseVCard.
			PacketExtension peVCard = message.getExtension(TYPE_VCARD_LIST, TYPE_VCARD_LIST);
			if(peVCard != null && peVCard instanceof DefaultPacketExtension) {
				DefaultPacketExtension mDpe = (DefaultPacketExtension) peVCard;
				msg.setDirection(10);//需要，设置属性
				msg.setType(DomXMLReader.TYPE_VCARD);
				
				VCardInfo vCardInfo = new VCardInfo();
				vCardInfo.setCardName(mDpe.getValue("N"));
				vCardInfo.setMobilePhone(mDpe.getValue("MT"));
				vCardInfo.setIphone(mDpe.getValue("IPH"));
				vCardInfo.setHomePhone(mDpe.getValue("AD"));
				vCardInfo.setWorkPhone(mDpe.getValue("WK"));
				vCardInfo.setHomeFax(mDpe.getValue("ADF"));
				vCardInfo.setWorkFax(mDpe.getValue("WKF"));
				vCardInfo.setOtherFax(mDpe.getValue("OTF"));
				vCardInfo.setPager(mDpe.getValue("PG"));
				vCardInfo.setOtherPhone(mDpe.getValue("OT"));
				vCardInfo.setHomeEmail(mDpe.getValue("ADE"));
				vCardInfo.setWorkEmail(mDpe.getValue("WKE"));
				vCardInfo.setOtherEmail(mDpe.getValue("OTE"));
				
				Gson g = new Gson();
				msg.setVcardInfo(g.toJson(vCardInfo));
			}
		} 
		return msg;
	}

	/**
	 * iq群组中查询jid,后台自己生成jid
	 * @param iq
	 * @return
	 */
	public static String[] getNewMemberid(IQ iq) {
		//取出成员members
		String xmlFile = iq.getChildElementXML();
		String[] memberid = new String[2];
		if (StringUtils.isEmpty(xmlFile)) {
			return memberid;
		}
		xmlFile = convertXML(xmlFile);
		XmlPullParser xmlPP = Xml.newPullParser();
		
		try {
			InputStream in = new ByteArrayInputStream(xmlFile.getBytes("utf-8"));
			xmlPP.setInput(in, "utf-8");
			int eventType = xmlPP.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String elementName = xmlPP.getName();
					if ("jid".equals(elementName)) {
						memberid[0] = xmlPP.getAttributeValue("","J");
						memberid[1] = xmlPP.getAttributeValue("","I");
                    }
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPP.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			CMPLog.e("im", "getNewMemberid error " + e.getMessage());
		}
		return memberid;
	}

	/**
	 * iq群组中查询jid,后台自己生成jid
	 * @param iq
	 * @return
	 */
	public static UserMember getNewOneMemberid(IQ iq) {
		//取出成员members
		String xmlFile = iq.getChildElementXML();
		// A new UserMember is built for each <jid>, so the last one is returned; null when the IQ
		// is empty or has no jid element.
		UserMember memberid = null;
		if (StringUtils.isEmpty(xmlFile)) {
			return memberid;
		}
		xmlFile = convertXML(xmlFile);
		XmlPullParser xmlPP = Xml.newPullParser();

		try {
			InputStream in = new ByteArrayInputStream(xmlFile.getBytes("utf-8"));
			xmlPP.setInput(in, "utf-8");
			int eventType = xmlPP.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String elementName = xmlPP.getName();
					if ("jid".equals(elementName)) {
						memberid = new UserMember();
						memberid.setJidj(xmlPP.getAttributeValue("","J"));
						memberid.setJidi(xmlPP.getAttributeValue("","I"));
						memberid.setJidm(xmlPP.getAttributeValue("","M"));
						memberid.setJidn(xmlPP.getAttributeValue("","N"));
						
						//头像
						String jidh = xmlPP.getAttributeValue("","H");
						// Only the H value is unescaped; the other attributes are stored as read.
						jidh = restoreXML(jidh);
						memberid.setJidh(jidh);
						
						//保存jid到memberidMap
						AppContext.memberidMap.put(xmlPP.getAttributeValue("","J"), 
								xmlPP.getAttributeValue("","I"));
                    }
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPP.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			CMPLog.e("im", "getNewJid error " + e.getMessage());
		}
		return memberid;
	}

	/**
	 * 获取jid的头像地址
	 * @param xmlFile
	 * @return
	 */
	public static String getImageUrl(String xmlFile) {
		// Takes a raw XML string, not an IQ. Returns the unescaped H attribute of the last <jid>,
		// or null when none is found or parsing fails; the failing XML is logged in full.
		String result = null;
		xmlFile = convertXML(xmlFile);
		XmlPullParser xmlPP = Xml.newPullParser();

		try {
			InputStream in = new ByteArrayInputStream(xmlFile.getBytes("utf-8"));
			xmlPP.setInput(in, "utf-8");
			int eventType = xmlPP.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String elementName = xmlPP.getName();
					if ("jid".equals(elementName)) {
						String imageUrl = xmlPP.getAttributeValue("","H");
						result = restoreXML(imageUrl);
						CMPLog.e("im", "result=" + result);
                    }
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPP.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			CMPLog.e("im", "getImageUrl error=" + e.getMessage() + ",xml=" + xmlFile);
		}
		return result;
	}

	/**
	 * iq群组中查询jid
	 * @param iq
	 * @return
	 */
	public static String getNewJid(IQ iq) {
		//取出成员members
		String xmlFile = iq.getChildElementXML();
		// Returns the text of the last <jid> element, or null for an empty IQ or when none exists.
		String jid = null;
		if (StringUtils.isEmpty(xmlFile)) {
			return jid;
		}
		xmlFile = convertXML(xmlFile);
		XmlPullParser xmlPP = Xml.newPullParser();

		try {
			InputStream in = new ByteArrayInputStream(xmlFile.getBytes("utf-8"));
			xmlPP.setInput(in, "utf-8");
			int eventType = xmlPP.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String elementName = xmlPP.getName();
					if ("jid".equals(elementName)) {
						jid = xmlPP.nextText();
                    }
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPP.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			CMPLog.e("im", "getNewJid error " + e.getMessage());
		}
		return jid;
	}
	/**
	 * iq录音
	 * @param iq
	 * @return
	 */
	public static Microtalk getNewMicrotalk(IQ iq) {
		// Returns null only for an empty IQ. Otherwise a Microtalk is returned even if no id or
		// URL elements were found. The two URLs are unescaped while the id is stored as read.
		String xmlFile = iq.getChildElementXML();
		Microtalk msg = null;
		if (StringUtils.isEmpty(xmlFile)) {
			return null;
		}
		xmlFile = convertXML(xmlFile);
		msg = new Microtalk();
		XmlPullParser xmlPP = Xml.newPullParser();

		try {
			InputStream in = new ByteArrayInputStream(xmlFile.getBytes("utf-8"));
			xmlPP.setInput(in, "utf-8");
			int eventType = xmlPP.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String elementName = xmlPP.getName();
					if ("id".equals(elementName)) {
						msg.setId(xmlPP.nextText());
                    }else if ("uploadurl".equals(elementName)) {
                    	msg.setUploadUrl(restoreXML(xmlPP.nextText()));
                    } else if ("downloadurl".equals(elementName)) {
                    	msg.setDownloadUrl(restoreXML(xmlPP.nextText()));
                    } 
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPP.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			CMPLog.i("im", "pull " + e.getMessage());
		}
		return msg;
	}

	/**
	 * iq文件
	 * @param iq
	 * @return
	 */
	public static Filetrans getNewFiletrans(IQ iq) {
		// Returns null only for an empty IQ. The id_1 and uploadurl_1 elements fill the thumbnail
		// fields; only the URL values are unescaped, while name, size and date stay raw strings.
		String xmlFile = iq.getChildElementXML();
		Filetrans msg = null;
		if (StringUtils.isEmpty(xmlFile)) {
			return null;
		}
		xmlFile = convertXML(xmlFile);
		msg = new Filetrans();
		XmlPullParser xmlPP = Xml.newPullParser();

		try {
			InputStream in = new ByteArrayInputStream(xmlFile.getBytes("utf-8"));
			xmlPP.setInput(in, "utf-8");
			int eventType = xmlPP.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String elementName = xmlPP.getName();
					if ("id".equals(elementName)) {
						msg.setId(xmlPP.nextText());
					} else if ("uploadurl".equals(elementName)) {
                    	msg.setUploadUrl(restoreXML(xmlPP.nextText()));
					} else if ("downloadurl".equals(elementName)) {
                    	msg.setDownloadUrl(restoreXML(xmlPP.nextText()));
					} else if ("name".equals(elementName)) {
                        msg.setName(xmlPP.nextText());
                    } else if ("size".equals(elementName)) {
                        msg.setSize(xmlPP.nextText());
                    } else if ("date".equals(elementName)) {
                        msg.setDate(xmlPP.nextText());
                    } else if ("id_1".equals(elementName)) {
						msg.setThumbnailID(xmlPP.nextText());
                    } else if ("uploadurl_1".equals(elementName)) {
						msg.setThumbnailUploadUrl(restoreXML(xmlPP.nextText()));
                    }
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPP.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			CMPLog.e("im", "getNewFiletrans error" + e.getMessage());
		}
		return msg;
	}

	/**
	 * 建群中的jid列表
	 * @param iq
	 * @return
	 */
	public static String readNewGroupMember(IQ iq) {
		// Rebuilds a new XML fragment from the reply. For jids with J values a@h and b@h the
		// result is <jid deptid="">a@h</jid><jid deptid="">b@h</jid>. The J values are inserted
		// without escaping, and an empty IQ gives "".
		String xmlFile = iq.getChildElementXML();
		StringBuilder jids = new StringBuilder();
		if (StringUtils.isEmpty(xmlFile)) {
			return jids.toString();
		}
		xmlFile = convertXML(xmlFile);
		XmlPullParser xmlPP = Xml.newPullParser();

		try {
			InputStream in = new ByteArrayInputStream(xmlFile.getBytes("utf-8"));
			xmlPP.setInput(in, "utf-8");
			int eventType = xmlPP.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String elementName = xmlPP.getName();
					if ("jid".equals(elementName)) {
						jids.append("<jid deptid=\"\">").append(xmlPP.getAttributeValue("","J")).append("</jid>");
                    }
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPP.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			CMPLog.e("im", "readNewGroupMember error" + e.getMessage());
		}
		return jids.toString();
	}
	
	/**
	 * 返回群成员jid列表
	 * @param iq
	 * @return
	 */

	public static ArrayList<String> readNewMemberJidList(IQ iq) {
		// Collects the J attribute of each <jid> in document order, including null where the
		// attribute is absent; an empty IQ gives an empty list, not null.
		String xmlFile = iq.getChildElementXML();
		ArrayList<String> jidList = new ArrayList<String>();
		if (StringUtils.isEmpty(xmlFile)) {
			return jidList;
		}
		xmlFile = convertXML(xmlFile);
		XmlPullParser xmlPP = Xml.newPullParser();

		try {
			InputStream in = new ByteArrayInputStream(xmlFile.getBytes("utf-8"));
			xmlPP.setInput(in, "utf-8");
			int eventType = xmlPP.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String elementName = xmlPP.getName();
					if ("jid".equals(elementName)) {
						String jid = xmlPP.getAttributeValue("","J");
						jidList.add(jid);
                    }
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPP.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			CMPLog.e("im", "readNewMemberJidList error" + e.getMessage());
		}
		return jidList;
	}

	/**
	 * iq查询群组
	 * @param iq
	 * @return
	 */
	public static ArrayList<RecentContacts> readNewGroupMembers(IQ iq) {
		String xmlFile = iq.getChildElementXML();
		ArrayList<RecentContacts> contacts = new ArrayList<RecentContacts>();
		if (StringUtils.isEmpty(xmlFile)) {
			return contacts;
		}
		xmlFile = convertXML(xmlFile);
		XmlPullParser xmlPP = Xml.newPullParser();

		try {
			InputStream in = new ByteArrayInputStream(xmlFile.getBytes("utf-8"));
			xmlPP.setInput(in, "utf-8");
			int eventType = xmlPP.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String elementName = xmlPP.getName();
					if ("jid".equals(elementName)) {
						RecentContacts contact = new RecentContacts();
						contact.setName(xmlPP.getAttributeValue("","N"));
						contact.setBare(xmlPP.getAttributeValue("","J"));
						contact.setJidm(xmlPP.getAttributeValue("","M"));
						contact.setMemberid(xmlPP.getAttributeValue("","I"));
						String imageUrl = xmlPP.getAttributeValue("","H");
						imageUrl = restoreXML(imageUrl);
						contact.filePath = imageUrl;
						contacts.add(contact);
                    }
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPP.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			CMPLog.e("im", "readNewGroupMember error" + e.getMessage());
		}
		return contacts;
	}

	/**
	 * XML字符串预处理，目前原样返回
	 * 
	 * @param xmlFile
	 * @return
	 */
	private static String convertXML(String xmlFile) {
		// Every reader except getGroupMembers passes its input through here, so a change to this
		// method affects all those parsing paths at once.
		return xmlFile;
	}
	
	/**
	 * Null and empty input are returned unchanged. Example: "a &lt;b&gt; &amp; c" becomes "a <b> &
	 * c".
	 */
	public static String restoreXML(String extend) {
		String result = extend;
        if (!StringUtils.isEmpty(extend)) {
        	// "&amp;" is decoded first, so "&amp;lt;" becomes "&lt;" and then "<". The text is
        	// decoded twice in that case.
        	result = extend.replace("&amp;", "&")
            	.replace("&quot;", "\"")
            	.replace("&apos;", "'")
            	.replace("&lt;", "<")
            	.replace("&gt;", ">");
        }
        return result;
    }
	
	private static String deleteSuffix(String source) {
		if(!StringUtils.isEmpty(source)) {
			StringBuilder sb = new StringBuilder();
			if(source.contains("/") && source.lastIndexOf("/") > source.lastIndexOf("@")) {
				sb.append(source.substring(0,source.lastIndexOf("/")));
			}else {
				sb.append(source);
			}
			source = sb.toString();
		}
		return source;
	}
	
	/**
	 * 取群组头像成员头像列表
	 * @param xmlFile
	 * @return
	 */

	public static List<String> getGroupMembersImageUrlList(String xmlFile) {
		// Uses a DOM tree instead of the pull parser and collects the unescaped H attribute of
		// every jid element under the root, in document order. The list is never null; a null or
		// unparsable string is logged and gives whatever was collected.
		CMPLog.i("im", "getGroupMembersImageUrlList=" + xmlFile);
		List<String> imageUrlList = new ArrayList<String>();
		xmlFile = convertXML(xmlFile);
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 禁止DOCTYPE，防止外部实体注入；解析器不支持该特性时忽略
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document domTree = db.parse(new InputSource(new ByteArrayInputStream(xmlFile.getBytes("utf-8"))));
			Element rootElement = domTree.getDocumentElement();
			NodeList items = rootElement.getElementsByTagName("jid");
			for (int i = 0; i < items.getLength(); i++) {
				Element jidElement = (Element) items.item(i);
				// DOM's getAttribute returns "" for an absent attribute, so jid elements without H
				// are skipped by the empty check.
				String imageUrl = jidElement.getAttribute("H");
				if (!StringUtils.isEmpty(imageUrl)) {
					String result = restoreXML(imageUrl);
					// URLs containing that fixed path are logged and not added, so they do not
					// take one of the four slots.
					if (!StringUtils.isEmpty(result) && !result.contains("/apps_res/v3xmain/images/personal/pic.gif")) {
						imageUrlList.add(result);
					} else {
						CMPLog.e("im", "getGroupMembersImageUrlList_result=" + result);
					}
					//最多4个成员头像组成群头像
					if(imageUrlList.size() == 4) {
						// The size check runs only after a non-empty H value, so collection stops
						// at the fourth accepted URL. For example, if the second of five jids
						// holds the excluded path, jids 1, 3, 4 and 5 fill the list.
						return imageUrlList;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageUrlList;
	}
	
}
