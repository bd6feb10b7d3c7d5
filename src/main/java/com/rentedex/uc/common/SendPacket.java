/*
 * Builds and sends XMPP IQ requests for a chat client. They cover recent-conversation paging,
 * staff lookups between jids and member ids, and discussion-group create, modify, query, exit and
 * destroy. They also cover offline push settings and upload or download URL requests for voice,
 * images, video and files. Each sending method, directly or through a private helper, registers a
 * FeedIQProvider for the query element in its namespace, builds the payload as text, wraps it in a
 * FeedIQ with a packet id, type, sender and target, and sends it. Replies are not awaited here;
 * the XMPP result echoes the request's packet id, which is how the constants below let replies be
 * told apart. Static state is shared through AppContext.JID as the usual sender,
 * AppContext.CHAT_ACTION set by some lookups, and lastMessageMap cleared before a first page.
 */
package com.rentedex.uc.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.rentedex.cmp.R;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.BaseActivity;
import com.rentedex.uc.base.FileUtils;
import com.rentedex.uc.bean.FeedIQ;
import com.rentedex.uc.bean.FeedIQProvider;
import com.rentedex.uc.ui.UCGroupActivity;
import com.rentedex.uc.utils.CMPLog;
import com.rentedex.uc.utils.TelInterceptUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ.Type;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class SendPacket {

    public static final String TAG = SendPacket.class.getSimpleName();

    /**
     * Page size for recent-message requests, sent as text inside the count element. First loads
     * and load-more use it, while requestNewRecentlyMsg takes its count from the caller instead.
     */
    private static final String COUNT = "20";

    /**
     * Packet id for the group-list query sent to group.localhost; SINGLE_GROUP_INFO below is the
     * id used when one group's own jid is queried.
     */
    public static final String ALL_CHAT_GROUP = "all_chat_group";

    public static final String SINGLE_GROUP_INFO = "single_group_info";


    /**
     * Packet ids for the three microtalk requests: upload check, upload URL and download URL, in
     * that order of the methods that use them.
     */
    public static final String MICROTALK_1 = "microtalk_1";
    public static final String MICROTALK_2 = "microtalk_2";
    public static final String MICROTALK_3 = "microtalk_3";

    /**
     * Packet ids for filetrans requests: 1 to 3 for image check and upload URLs, 4 and 44 for
     * image download, 5 to 7 for video, 8 and 9 for file check and upload. 77 to 79 are three
     * download requests whose payloads are identical and differ only in this id.
     */
    public static final String FILETRANS_1 = "filetrans_1";
    public static final String FILETRANS_2 = "filetrans_2";
    public static final String FILETRANS_3 = "filetrans_3";
    public static final String FILETRANS_4 = "filetrans_4";
    public static final String FILETRANS_44 = "filetrans_44";
    public static final String FILETRANS_5 = "filetrans_5";
    public static final String FILETRANS_6 = "filetrans_6";
    public static final String FILETRANS_7 = "filetrans_7";
    public static final String FILETRANS_8 = "filetrans_8";
    public static final String FILETRANS_9 = "filetrans_9";


    public static final String FILETRANS_77 = "filetrans_77";
    public static final String FILETRANS_78 = "filetrans_78";
    public static final String FILETRANS_79 = "filetrans_79";

    //消息推送的根状态
    public static final String STATUS_ON = "on";
    /**
     * The STATUS_ and PUSHMSG_ pairs hold the same text; setOffLinemsgstatus copies whatever value
     * it is given straight into its status and pushmsg elements.
     */
    public static final String STATUS_OFF = "off";
    //消息推送的状态
    public static final String PUSHMSG_ON = "on";
    public static final String PUSHMSG_OFF = "off";

    public static final String MEMBERID = "memberid";
    public static final String JID = "jid";


    //创建组的flag
    public static final String CREATE_GROUP_FLAG = "create_group_flag";
    //修改组的flag
    public static final String MODIFY_GROUP_FLAG = "modify_group_flag";
    //获得组成员的flag
    public static final String GET_GROUP_MEMBERS_FLAG = "get_group_members_flag";

    //获取心情
    public static final String GET_MOOD_FLAG = "get_mood_flag";

    /**
     * Fixed packet ids for getMemberIdListByJidList, getJidListByMemberIdList, destroyGroupInfo
     * and exitGroupInfo, in that order.
     */
    public static final String GET_MEMBERID_LIST_FLAG = "get_memberid_list_flag";
    public static final String GET_JID_LIST_FLAG = "get_jid_list_flag";
    public static final String DESTROY_GROUP_FLAG = "destory_group_flag";
    public static final String EXIT_GROUP_FLAG = "exit_group_flag";

    /**
     * ADD_GROUP_MEMBER_FLAG is used by both addGroupMember and addGroupMemberInfo, and
     * REMOVE_GROUP_MEMBER_FLAG by both removeGroupMember and deleteMemberGroupInfo. The two
     * senders in each pair use different namespaces, so a reply's id alone does not say which
     * payload was sent.
     */
    public static final String RENAME_GROUP_NAME_FLAG = "rename_group_name_flag";
    public static final String ADD_GROUP_MEMBER_FLAG = "add_group_member_flag";
    public static final String REMOVE_GROUP_MEMBER_FLAG = "remove_group_member_flag";

    /**
     * 发送第一次拉取最近聊天列表请求
     */
    public static void requestFirstRecentlyMsg(AppContext ctx, String jid) {
        // Clearing the cached last messages first keeps entries from an earlier load from
        // remaining when the first page is requested again. A null map is left null rather than
        // created.
        if (ctx.lastMessageMap != null) {
            ctx.lastMessageMap.clear();
        }
        XMPPConnection connection = ctx.connection();
        // With no connection nothing is sent and nothing is reported, though the map above has
        // already been cleared.
        if (connection != null) {
            SendPacket.getRecentlyContactList(connection, jid, "first_recently_msg", "",
                    "", COUNT);
        }
    }

    /**
     * 初始化的时候向session sendPacket第一次拉取最近消息
     */
    public static void initFirstRecentlyMsg(AppContext ctx, String jid) {
        // Same steps and same packet id as requestFirstRecentlyMsg, so a reply cannot show which
        // of the two methods sent the request.
        if (ctx.lastMessageMap != null) {
            ctx.lastMessageMap.clear();
        }
        XMPPConnection connection = ctx.connection();
        if (connection != null) {
            SendPacket.getRecentlyContactList(connection, jid, "first_recently_msg", "",
                    "", COUNT);
        }
    }

    /**
     * 发送刷新请求，消息下拉刷新
     */
    public static void requestNewRecentlyMsg(AppContext ctx, String jid, String count) {
        // Unlike the first-page requests, the cached map is kept, the count comes from the caller,
        // and both time bounds are sent empty under the new_recently_msg id.
        XMPPConnection connection = ctx.connection();
        if (connection != null) {
            SendPacket.getRecentlyContactList(connection, jid, "new_recently_msg",
                    "", "", count);
        }
    }

    /**
     * 发送拉取更多请求，消息上拉加载更多
     */
    public static void loadMoreRecentlyMsg(AppContext ctx, String jid, String end_time) {
        // Only end_time carries the caller's boundary while begin_time stays empty; the request
        // differs from a first load by that value and its packet id.
        XMPPConnection connection = ctx.connection();
        if (connection != null) {
            SendPacket.getRecentlyContactList(connection, jid, "next_recently_msg",
                    "", end_time, COUNT);
        }
    }

    /**
     * 向服务器请求最近消息列表
     */
    private static void getRecentlyContactList(XMPPConnection connection, String jid, String packedID, String begin_time, String end_time, String count) {
        try {
            // The provider is registered for this element and namespace before sending, so a reply
            // carrying a query element in it is parsed by FeedIQProvider.
            String nameSpace = "recently:msg:query";
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", nameSpace, fp);
            StringBuilder xml = new StringBuilder();
            xml.append("<query xmlns=\"" + nameSpace + "\">");
            // Values are appended as given, without escaping; empty strings yield empty elements,
            // so a first load sends <begin_time></begin_time> and <end_time></end_time>. The type
            // element is always empty.
            xml.append("<type></type>");
            xml.append("<begin_time>");
            xml.append(begin_time);
            xml.append("</begin_time>");
            xml.append("<end_time>");
            xml.append(end_time);
            xml.append("</end_time>");
            //个数
            xml.append("<count>");
            xml.append(count);
            xml.append("</count>");
            xml.append("</query>");

            FeedIQ myIQ = new FeedIQ(xml.toString());
            myIQ.setPacketID(packedID);
            myIQ.setType(Type.GET);
            // The sender is the jid with /mobile appended and the target is the jid itself, so the
            // request goes to the user's own account: jid "u@h" gives from "u@h/mobile" and to
            // "u@h".
            myIQ.setFrom(jid + "/mobile");
            myIQ.setTo(jid);
            connection.sendPacket(myIQ);
            CMPLog.i("im", "sendPacket_MyIQ=" + myIQ.toXML());
        } catch (Exception e) {
            // Any exception from building or sending is printed and swallowed, so callers get no
            // signal that the request was not sent.
            e.printStackTrace();
        }
    }


    //根据jid list 获取 memberid list
    public static void getMemberIdListByJidList(XMPPConnection connection, List<String> jidList) {

        try {
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "jabber:iq:rentedex:office-auto", fp);

            StringBuilder xml = new StringBuilder();

            xml.append("<query xmlns=\"jabber:iq:rentedex:office-auto\">");
            xml.append("<organization xmlns=\"organization:staff:getmemberid:query\">");
            xml.append("<jids>");

            // Each jid becomes one jid element, in list order and unescaped; an empty list sends
            // an empty jids element, and a null list throws inside the try so nothing is sent. No
            // from or to is set on this IQ.
            for (String jid : jidList) {
                xml.append("<jid>");
                xml.append(jid);
                xml.append("</jid>");
            }

            xml.append("</jids>");
            xml.append("</organization>");
            xml.append("</query>");
            FeedIQ myIQ = new FeedIQ(xml.toString());
            myIQ.setPacketID(GET_MEMBERID_LIST_FLAG);
            myIQ.setType(Type.GET);
            CMPLog.i("talk_send", "getJidListByMemberIdList=" + myIQ.toXML());
            connection.sendPacket(myIQ);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //根据memberid list 获取jid list
    public static void getJidListByMemberIdList(XMPPConnection connection, List<String> memberIdList) {

        try {
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "jabber:iq:rentedex:office-auto", fp);

            StringBuilder xml = new StringBuilder();

            xml.append("<query xmlns=\"jabber:iq:rentedex:office-auto\">");
            xml.append("<organization xmlns=\"organization:staff:getjid:query\">");
            xml.append("<memberids>");

            // Mirror of getMemberIdListByJidList: member ids go into memberid elements under
            // memberids, in the getjid namespace, under GET_JID_LIST_FLAG.
            for (String memberId : memberIdList) {
                xml.append("<memberid>");
                xml.append(memberId);
                xml.append("</memberid>");
            }

            xml.append("</memberids>");
            xml.append("</organization>");
            xml.append("</query>");
            FeedIQ myIQ = new FeedIQ(xml.toString());
            myIQ.setPacketID(GET_JID_LIST_FLAG);
            myIQ.setType(Type.GET);
            CMPLog.i("talk_send", "getJidListByMemberIdList=" + myIQ.toXML());
            connection.sendPacket(myIQ);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //添加组成员
    public static void addGroupMember(XMPPConnection conn, List<String> jidList, String myJid, String toGroup) {
        // This method has no try block, so an exception from registration, IQ construction or
        // sending reaches the caller, unlike the group methods further down.
        String nameSpace = "rentedex:group:add";
        String packedID = ADD_GROUP_MEMBER_FLAG;
        FeedIQProvider fp = new FeedIQProvider();
        ProviderManager.getInstance().addIQProvider("query", nameSpace, fp);

        // The helper escapes each jid through the serializer. If it fails it returns whatever text
        // was written so far, possibly empty, and that text is still wrapped and sent.
        String xml = getAddOrRemoveGroupMemberXML(jidList, nameSpace);
        FeedIQ myIQ = new FeedIQ(xml);
        myIQ.setPacketID(packedID);
        myIQ.setType(Type.SET);
        myIQ.setFrom(myJid);
        myIQ.setTo(toGroup);
        conn.sendPacket(myIQ);

        CMPLog.i("im", "addGroupMember_MyIQ=" + myIQ.toXML());

    }

    //移除组成员
    public static void removeGroupMember(XMPPConnection conn, List<String> jidList, String myJid, String toGroup) {
        // Same shape as addGroupMember; only the namespace and packet id differ, and both build
        // the member list through getAddOrRemoveGroupMemberXML.
        String nameSpace = "rentedex:group:remove";
        String packedID = REMOVE_GROUP_MEMBER_FLAG;
        FeedIQProvider fp = new FeedIQProvider();
        ProviderManager.getInstance().addIQProvider("query", nameSpace, fp);

        String xml = getAddOrRemoveGroupMemberXML(jidList, nameSpace);
        FeedIQ myIQ = new FeedIQ(xml);
        myIQ.setPacketID(packedID);
        myIQ.setType(Type.SET);
        myIQ.setFrom(myJid);
        myIQ.setTo(toGroup);

        conn.sendPacket(myIQ);

        CMPLog.i("im", "removeGroupMember_MyIQ=" + myIQ.toXML());
    }

    //重命名讨论组名字
    public static void renameGroupName(XMPPConnection conn, String myJid, String toGroup, String newName) {
        String nameSpace = "rentedex:group:rename";
        String packedID = RENAME_GROUP_NAME_FLAG;
        FeedIQProvider fp = new FeedIQProvider();
        ProviderManager.getInstance().addIQProvider("query", nameSpace, fp);

        StringBuilder xml = new StringBuilder();
        xml.append("<query xmlns=\"rentedex:group:rename\">");
        xml.append("<group_info>");
        xml.append("<group_name>");
        // The payload is concatenated by hand, so the name is escaped first. A null name throws
        // NullPointerException inside escapeGroupNameXML, and it propagates because this method
        // has no try block.
        xml.append(escapeGroupNameXML(newName));
        xml.append("</group_name>");
        xml.append("</group_info>");
        xml.append("</query>");

        FeedIQ myIQ = new FeedIQ(xml.toString());
        myIQ.setPacketID(packedID);
        myIQ.setType(Type.SET);
        myIQ.setFrom(myJid);
        myIQ.setTo(toGroup);

        conn.sendPacket(myIQ);

        CMPLog.i("im", "renameGroupName_MyIQ=" + myIQ.toXML());
    }

    /**
     * Escapes the five XML special characters so text can be spliced into hand-built payloads. It
     * is used for group names in rename and exit requests and for uploaded file names. A null
     * argument throws NullPointerException at the first contains call.
     */
    public static String escapeGroupNameXML(String xmlFile) {
        // Ampersand must be replaced first. Otherwise the "&" inside "&lt;" produced below would
        // be escaped again, giving "&amp;lt;". For example, "a<b&c" becomes "a&lt;b&amp;c". Input
        // without any of the five characters is returned unchanged.
        if (xmlFile.contains("&") || xmlFile.contains("<") || xmlFile.contains(">") || xmlFile.contains("'") || xmlFile.contains("\"")) {
            xmlFile = xmlFile.replace("&", "&amp;");
            xmlFile = xmlFile.replace("<", "&lt;");
            xmlFile = xmlFile.replace(">", "&gt;");
            xmlFile = xmlFile.replace("'", "&apos;");
            xmlFile = xmlFile.replace("\"", "&quot;");
        }
        return xmlFile;
    }

    //添加或删除组成员组成xml
    private static String getAddOrRemoveGroupMemberXML(List<String> jidList, String nameSpace) {
        // Output goes to an in-memory StringWriter. No startDocument call is made, so no XML
        // declaration precedes the query element.
        XmlSerializer xmlSerializer = null;
        StringWriter xmlWriter = new StringWriter();
        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            xmlSerializer = factory.newSerializer();
            xmlSerializer.setOutput(xmlWriter);
            // Empty namespace strings keep the tags unprefixed, and xmlns is written as an
            // ordinary attribute, giving a query element that wraps group_members with one
            // group_member per jid.
            xmlSerializer.startTag("", "query");
            xmlSerializer.attribute("", "xmlns", nameSpace);
            xmlSerializer.startTag("", "group_members");

            // A null list throws NullPointerException here, which none of the catch clauses below
            // handle, so it reaches addGroupMember or removeGroupMember and then their caller.
            for (String jid : jidList) {
                xmlSerializer.startTag("", "group_member");
                // text() escapes characters such as & and < itself, so jids need no manual
                // escaping here.
                xmlSerializer.text(jid);
                xmlSerializer.endTag("", "group_member");
            }

            xmlSerializer.endTag("", "group_members");
            xmlSerializer.endTag("", "query");
            // endDocument closes any tags still open and flushes the serializer; without it
            // buffered output may not reach xmlWriter before toString.
            xmlSerializer.endDocument();
        } catch (IllegalArgumentException e) {
            // Each listed failure is printed and the partly written text is still returned below;
            // callers send whatever they receive.
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return xmlWriter.toString();
    }

    //解散组
    public static void destroyGroupInfo(XMPPConnection conn, String myJid, String jid) {
        // Registration and XML building sit outside the try, so only IQ construction and sending
        // are guarded. The payload is a single empty query element, and the target jid names the
        // group.
        String nameSpace = "rentedex:group:destroy";
        FeedIQProvider fp = new FeedIQProvider();
        ProviderManager.getInstance().addIQProvider("query", nameSpace, fp);
        StringBuilder xml = new StringBuilder();
        xml.append("<query xmlns=\"" + nameSpace + "\" />");
        try {
            FeedIQ myIQ = new FeedIQ(xml.toString());
            myIQ.setPacketID(DESTROY_GROUP_FLAG);
            myIQ.setType(Type.SET);
            myIQ.setFrom(myJid);
            myIQ.setTo(jid);
            conn.sendPacket(myIQ);
            CMPLog.i("im", "sendPacket_destoryGroupInfo=" + myIQ.toXML());
        } catch (Exception e) {
            CMPLog.e("im", "destoryGroupInfo_Send_error=" + e);
            e.printStackTrace();
        }
    }

    //退出组
    public static void exitGroupInfo(XMPPConnection conn, String name, String myJid, String jid) {
        String nameSpace = "rentedex:group:exit";
        FeedIQProvider fp = new FeedIQProvider();
        ProviderManager.getInstance().addIQProvider("query", nameSpace, fp);
        StringBuilder xml = new StringBuilder();
        xml.append("<query xmlns=\"" + nameSpace + "\" >");
        // Only the name is escaped; myJid and jid are not part of the text and go onto the IQ
        // through its setters. Because this line runs before the try, a null name throws to the
        // caller.
        xml.append("<name>" + escapeGroupNameXML(name) + "</name>");
        xml.append("</query>");
        try {
            FeedIQ myIQ = new FeedIQ(xml.toString());
            myIQ.setPacketID(EXIT_GROUP_FLAG);
            myIQ.setType(Type.SET);
            myIQ.setFrom(myJid);
            myIQ.setTo(jid);

            conn.sendPacket(myIQ);
            CMPLog.i("im", "sendPacket_exitGroupInfo=" + myIQ.toXML());
        } catch (Exception e) {
            CMPLog.e("im", "exitGroupInfo_Send_error=" + e);
            e.printStackTrace();
        }
    }

    //--------------讨论组-------------
    //创建组
    public static void createGroupInfo(XMPPConnection conn, String myJid, List<String> jidList, String groupName) {

        // The target is the fixed group service address group.localhost rather than a group jid,
        // and the group type is always "4".
        String packedId = CREATE_GROUP_FLAG;
        String toGroup = "group.localhost";
        String groupType = "4";
        String nameSpace = "rentedex:group:create";

        createOrModifyGroupInfo(conn, myJid, jidList, groupName, toGroup, packedId, nameSpace, groupType);
    }


    //修改组
    public static void modifyGroupInfo(XMPPConnection conn, String myJid, List<String> jidList, String groupName, String toGroup) {
        // Sends the full name, type and member list to an existing group's jid under the modify
        // namespace, as SET.
        String packedId = MODIFY_GROUP_FLAG;
        String groupType = "4";
        String nameSpace = "rentedex:group:modify:info";
        createOrModifyGroupInfo(conn, myJid, jidList, groupName, toGroup, packedId, nameSpace, groupType);
    }


    //添加组成员
    public static void addGroupMemberInfo(XMPPConnection conn, String myJid, List<String> jidList, String groupName, String toGroup) {
        // Same namespace and payload as modifyGroupInfo; only the packet id differs, so the reply
        // to an add can be told apart from a plain modify.
        String packedId = ADD_GROUP_MEMBER_FLAG;
        String groupType = "4";
        String nameSpace = "rentedex:group:modify:info";
        createOrModifyGroupInfo(conn, myJid, jidList, groupName, toGroup, packedId, nameSpace, groupType);
    }


    //移除组成员
    public static void deleteMemberGroupInfo(XMPPConnection conn, String myJid, List<String> jidList, String groupName, String toGroup) {
        // Same namespace and payload as modifyGroupInfo, distinguished only by
        // REMOVE_GROUP_MEMBER_FLAG as the packet id.
        String packedId = REMOVE_GROUP_MEMBER_FLAG;
        String groupType = "4";
        String nameSpace = "rentedex:group:modify:info";
        createOrModifyGroupInfo(conn, myJid, jidList, groupName, toGroup, packedId, nameSpace, groupType);
    }


    //创建或修改组
    private static void createOrModifyGroupInfo(XMPPConnection conn, String myJid, List<String> jidList, String groupName, String toGroup, String packedId, String nameSpace, String groupType) {

        try {

            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", nameSpace, fp);
            String xml = getCreateGroupXML(jidList, groupType, nameSpace, groupName);
            FeedIQ myIQ = new FeedIQ(xml);
            myIQ.setPacketID(packedId);

            // Create is the only request sent as GET; every other id (modify, add, remove) is sent
            // as SET. packedId CREATE_GROUP_FLAG gives type get, while MODIFY_GROUP_FLAG gives
            // set.
            if (CREATE_GROUP_FLAG.equals(packedId)) {
                myIQ.setType(Type.GET);
            } else {
                myIQ.setType(Type.SET);
            }

            myIQ.setFrom(myJid);
            myIQ.setTo(toGroup);

            conn.sendPacket(myIQ);

            CMPLog.i(UCGroupActivity.TAG, "createOrModifyGroupInfo_Send.xml=" + myIQ.toXML());

        } catch (Exception e) {
            // Any exception is logged and swallowed. That includes a null jidList, whose size()
            // call in getCreateGroupXML is not among that method's catch clauses.
            CMPLog.e("im", "createOrModifyGroupInfo_Send_error=" + e);
            e.printStackTrace();
        }
    }

    //--------------------生成创建讨论组的xml---------------
    private static String getCreateGroupXML(List<String> memberList, String type, String nameSpace, String groupName) {
        XmlSerializer xmlSerializer = null;
        StringWriter xmlWriter = new StringWriter();

        try {

            // android.util.Xml supplies the platform serializer. Null namespaces leave the
            // elements unprefixed, and with no startDocument call no XML declaration is written.
            xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(xmlWriter);

            xmlSerializer.startTag(null, "query");
            xmlSerializer.attribute(null, "xmlns", nameSpace);

            xmlSerializer.startTag(null, "group_info");

            xmlSerializer.startTag(null, "group_name"); //设置组名
            // The serializer escapes the name itself.
            xmlSerializer.text(groupName);
            xmlSerializer.endTag(null, "group_name");

            xmlSerializer.startTag(null, "group_type"); //组类型，创建默认为4
            xmlSerializer.text(type);
            xmlSerializer.endTag(null, "group_type");

            // The count is the list size taken before empty entries are skipped below. For
            // example, ["a@h", "", "b@h"] gives group_member_num 3 with two group_member elements.
            xmlSerializer.startTag(null, "group_member_num"); //设置组成员数目
            xmlSerializer.text("" + memberList.size());
            xmlSerializer.endTag(null, "group_member_num");

            xmlSerializer.startTag(null, "group_members");  //设置组成员jid列表
            for (String member : memberList) {
                CMPLog.i("xxx", "jid======" + member);
                // Null and empty entries are dropped here, so they never produce empty
                // group_member elements.
                if (!TextUtils.isEmpty(member)) {
                    xmlSerializer.startTag(null, "group_member");
                    xmlSerializer.text(member);
                    xmlSerializer.endTag(null, "group_member");
                }
            }
            xmlSerializer.endTag(null, "group_members");

            xmlSerializer.endTag(null, "group_info");
            xmlSerializer.endTag(null, "query");
            xmlSerializer.endDocument();

        } catch (IllegalArgumentException e) {
            // Listed failures are printed, and whatever text reached the writer is still returned
            // and sent by createOrModifyGroupInfo.
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return xmlWriter.toString();
    }

    //查询讨论组列表
    public static void queryAllGroupList(XMPPConnection conn, String myJid) {

        // The whole-list query targets the group service group.localhost instead of a single group
        // jid, under packet id ALL_CHAT_GROUP.
        queryGroupInfo(conn, myJid, "group.localhost", ALL_CHAT_GROUP);

    }

    //查询单个讨论组信息
    public static void querySingleGroupInfo(XMPPConnection conn, String myJid, String groupId) {

        queryGroupInfo(conn, myJid, groupId, SINGLE_GROUP_INFO);

    }

    /**
     * Same query as querySingleGroupInfo but with a caller-chosen packet id, so a caller can pick
     * out the reply to its own request.
     */
    public static void querySingleGroupInfoByPacketId(XMPPConnection conn, String myJid, String groupId, String packetId) {
        queryGroupInfo(conn, myJid, groupId, packetId);
    }

    private static void queryGroupInfo(XMPPConnection conn, String myJid, String groupId, String packetId) {

        try {

            String nameSpace = "rentedex:group:query:info";
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", nameSpace, fp);
            StringBuffer xml = new StringBuffer();
            // One empty query element serves both the list and the single-group requests; only the
            // target jid and the packet id differ between them.
            xml.append("<query xmlns=\"" + nameSpace + "\"/>");
            FeedIQ myIQ = new FeedIQ(xml.toString());
            myIQ.setPacketID(packetId);
            myIQ.setType(Type.GET);
            myIQ.setFrom(myJid);
            myIQ.setTo(groupId);
            conn.sendPacket(myIQ);
            CMPLog.i(UCGroupActivity.TAG, "queryGroupInfo_Send.xml=" + myIQ.toXML());

        } catch (Exception e) {
            // Failures are only logged, without a stack trace, and the caller gets no signal.
            CMPLog.e("im", "queryGroupInfo_Send_error=" + e);
        }
    }

    //获取心情
    public static void getMood(XMPPConnection conn, String jid) {
        try {
            String nameSpace = "jabber:iq:rentedex:office-auto";
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", nameSpace, fp);
            StringBuffer xml = new StringBuffer();
            xml.append("<query xmlns=\"" + nameSpace + "\">");
            xml.append("<organization xmlns=\"organization:staff:info:query\">");
            xml.append("<staff>");
            // The staff query wraps the one jid in a jid element with empty deptid and accid
            // attributes. The jid is inserted unescaped, and no from or to is set on the IQ.
            xml.append("<jid deptid=\"\" accid=\"\">");
            xml.append(jid);
            xml.append("</jid>");
            xml.append("</staff>");
            xml.append("</organization>");
            xml.append("</query>");

            FeedIQ myIQ = new FeedIQ(xml.toString());
            myIQ.setPacketID(GET_MOOD_FLAG);
            myIQ.setType(Type.GET);

            conn.sendPacket(myIQ);

            CMPLog.i(UCGroupActivity.TAG, "getMood.xml=" + myIQ.toXML());

        } catch (Exception e) {
            CMPLog.e("im", "queryGroupInfo_Send_error=" + e);
        }
    }

    //获取组成员
    public static void getGroupMembers(XMPPConnection conn, String myJid, String groupJid) {

        try {

            String nameSpace = "rentedex:group:query:member";
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", nameSpace, fp);

            // Same namespace and empty query as getGroupJidsXml and getGroupContactList. This one
            // sends from myJid plus /mobile, to groupJid, with the fixed GET_GROUP_MEMBERS_FLAG
            // id.
            FeedIQ myIQ = new FeedIQ("<query xmlns=\"" + nameSpace + "\"></query>");

            myIQ.setPacketID(GET_GROUP_MEMBERS_FLAG);
            myIQ.setType(Type.GET);
            myIQ.setFrom(myJid + "/mobile");
            myIQ.setTo(groupJid);

            conn.sendPacket(myIQ);
            CMPLog.i(TAG, "getGroupMembers=" + myIQ.toXML());

        } catch (Exception e) {
            e.printStackTrace();
            CMPLog.e("im", "getGroupMembers_error=" + e);
        }

    }

    //获取组成员信息，jids为拼好的<jid>节点
    public static void getGroupImageUrl(XMPPConnection conn, BaseActivity context, String jids, String flag) {
        try {
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "jabber:iq:rentedex:office-auto", fp);

            StringBuffer xml = new StringBuffer();
            xml.append("<query xmlns=\"jabber:iq:rentedex:office-auto\">");
            xml.append("<organization xmlns=\"organization:staff:info:query\">");
            xml.append("<staff>");
            // jids is inserted between the staff tags as is, so the caller's markup must already
            // be well-formed for the payload to be.
            xml.append(jids);
            xml.append("</staff>");
            xml.append("</organization>");
            xml.append("</query>");

            FeedIQ myIQ = new FeedIQ(xml.toString());
            myIQ.setPacketID(flag);
            myIQ.setType(Type.GET);

            conn.sendPacket(myIQ);

            CMPLog.i(UCGroupActivity.TAG, "memberids_Send.xml=" + myIQ.toXML());
        } catch (Exception e) {
            // On any failure the activity is also asked to broadcast a notification carrying the
            // uc_error_login_fail string, besides the log line.
            CMPLog.e("im", "getGroupImageUrl_error=" + e);
            context.sendNotifacationBroad(context.getString(R.string.uc_error_login_fail));
        }
    }

    public static void setOffLinemsgstatus(AppContext context, Context appContetx, String pushmsg, String status) {
        try {

            String pagackID = "setofflinemsgstatus";
            // The target is AppContext.JID cut at its last slash, so "u@h/mobile" becomes "u@h".
            // If JID has no slash, lastIndexOf gives -1 and substring throws; the catch below logs
            // it and nothing is sent.
            String to = AppContext.JID.substring(0, AppContext.JID.lastIndexOf("/"));

            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "jabber:iq:rentedex:m1:setpushmsgstatus", fp);

            StringBuffer xml = new StringBuffer();
            xml.append("<query xmlns=\"jabber:iq:rentedex:m1:setpushmsgstatus\">");
            xml.append("<status>");
            xml.append(status);
            xml.append("</status>");
            xml.append("<pushmsg>");
            xml.append(pushmsg);
            xml.append("</pushmsg>");
            xml.append("</query>");

            FeedIQ myIQ = new FeedIQ(xml.toString());
            myIQ.setPacketID(pagackID);
            myIQ.setType(Type.SET);
            myIQ.setTo(to);

            // connection(false) supplies the connection. When it returns null the packet is
            // dropped without notice, yet the log line below still runs.
            XMPPConnection conn = context.connection(false);
            if (conn != null) {
                conn.sendPacket(myIQ);
            }

            CMPLog.i("SendPacket", "setOffLinemsgstatus.xml=" + myIQ.toXML());

        } catch (Exception e) {
            CMPLog.e("SendPacket", "setOffLinemsgstatus_error=" + e);
        }
    }


    public static void getGroupJidsXml(XMPPConnection conn, BaseActivity context, String into, String flag) {

        try {

            String nameSpace = "rentedex:group:query:member";
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", nameSpace, fp);

            FeedIQ myIQ = new FeedIQ("<query xmlns=\"" + nameSpace + "\"></query>");
            myIQ.setPacketID(flag);
            myIQ.setType(Type.GET);
            // The sender is the full AppContext.JID and the target is the into argument; the
            // packet id comes from the caller, and the IQ is logged before it is sent.
            myIQ.setFrom(AppContext.JID);
            myIQ.setTo(into);

            CMPLog.i("group", myIQ.toXML());

            conn.sendPacket(myIQ);

        } catch (Exception e) {
            // As in getGroupImageUrl, a failure both logs and broadcasts the uc_error_login_fail
            // notification through the activity.
            CMPLog.e("im", "getGroupJidsXml_error=" + e);
            context.sendNotifacationBroad(context.getString(R.string.uc_error_login_fail));
        }
    }

    //获取单个成员信息
    public static void getMemberImageUrl(XMPPConnection conn, BaseActivity context, String jid, String flag) {
        try {
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "jabber:iq:rentedex:office-auto", fp);
            // Single-jid staff query with an empty deptid attribute and the jid concatenated
            // unescaped, with no from or to set. getMemberDetailInfoByJid and getMemberid build
            // the same payload and differ only in packet id handling.
            FeedIQ myIQ = new FeedIQ("<query xmlns=\"jabber:iq:rentedex:office-auto\"> <organization xmlns=\"organization:staff:info:query\"><staff><jid deptid=\"\">"
                    + jid + "</jid></staff></organization></query>");

            myIQ.setType(Type.GET);
            myIQ.setPacketID(flag);
            conn.sendPacket(myIQ);

            CMPLog.i("talk_send", "getMemberImageUrl=" + myIQ.toXML());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void checkVoiceUplaod(XMPPConnection connection, String chatto) {
        try {

            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "microtalk", fp);
            // The chat partner goes in a to attribute of the query element, while the IQ itself is
            // addressed to localhost; the partner value is not escaped.
            FeedIQ myIQ = new FeedIQ("<query xmlns=\"microtalk\" to=\"" + chatto + "\"></query>");
            myIQ.setPacketID(SendPacket.MICROTALK_1);
            myIQ.setType(Type.GET);
            myIQ.setFrom(AppContext.JID);
            myIQ.setTo("localhost");
            CMPLog.e("talk_send", myIQ.toXML());
            connection.sendPacket(myIQ);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getVoiceUplaodUrl(XMPPConnection connection, String chatto) {
        try {

            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "microtalk", fp);
            // Same as checkVoiceUplaod plus type get_upload_url in the query, under MICROTALK_2.
            FeedIQ myIQ = new FeedIQ("<query xmlns=\"microtalk\" to=\"" + chatto + "\" type=\"get_upload_url\"></query>");
            myIQ.setPacketID(SendPacket.MICROTALK_2);
            myIQ.setType(Type.GET);
            myIQ.setFrom(AppContext.JID);
            myIQ.setTo("localhost");
            CMPLog.e("talk_send", myIQ.toXML());
            connection.sendPacket(myIQ);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getVoiceDownloadUrl(XMPPConnection conn, String from, String id) {
        try {
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "microtalk", fp);
            // The sender comes from the caller instead of AppContext.JID, and the voice id goes
            // into an id element under MICROTALK_3.
            FeedIQ iq = new FeedIQ("<query xmlns=\"microtalk\" type=\"get_download_url\"><id>" + id + "</id></query>");
            iq.setPacketID(MICROTALK_3);
            iq.setType(Type.GET);
            iq.setFrom(from);
            iq.setTo("localhost");
            CMPLog.e("talk_send", iq.toXML());
            conn.sendPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void checkImageUplaod(XMPPConnection connection, String chatto) {
        try {

            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "filetrans", fp);
            // The image check uses the filetrans namespace but is addressed to localhost, while
            // the URL requests below go to filetrans.localhost. Unlike the voice, video and file
            // checks, it is not logged.
            FeedIQ myIQ = new FeedIQ("<query xmlns=\"filetrans\" to=\"" + chatto + "\" ></query>");
            myIQ.setPacketID(SendPacket.FILETRANS_1);
            myIQ.setType(Type.GET);
            myIQ.setFrom(AppContext.JID);
            myIQ.setTo("localhost");
            connection.sendPacket(myIQ);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取附件缩略图(小)上传路径
     */
    public static void getSmallImageUplaodUrl(XMPPConnection connection, String chatto, String url) {
        try {
            // The File is only inspected, not opened: length() is 0 for a missing file, and
            // hashCode() is derived from the path, not the contents, so the hash element reflects
            // the path.
            File file = new File(url);
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "filetrans", fp);
            String type = "get_upload_url";
            // When TelInterceptUtils.isShowInterceptButton() is true, the picture-specific upload
            // type is requested instead of the generic get_upload_url.
            if (TelInterceptUtils.isShowInterceptButton()) {
                type = "get_picture_upload_url";
            }
            // Only the file name is escaped; chatto, the size text from FileUtils.getFileSizek and
            // the date are inserted as produced.
            FeedIQ myIQ = new FeedIQ("<query xmlns=\"filetrans\" to=\"" + chatto + "\" type=\"" + type + "\"><name>" + escapeGroupNameXML(file.getName()) + "</name><size>" + FileUtils.getFileSizek(file.length()) + "</size><hash>" + file.hashCode() + "</hash><date>" + DateUtil.getUTCDate() + "</date></query>");
            myIQ.setPacketID(SendPacket.FILETRANS_2);
            myIQ.setType(Type.GET);
            myIQ.setFrom(AppContext.JID);
            myIQ.setTo("filetrans.localhost");

            connection.sendPacket(myIQ);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取大图上传URL
     */
    @Deprecated
    public static void getImageUplaodUrl(XMPPConnection connection, String chatto, String url) {
        try {
            File file = new File(url);
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "filetrans", fp);
            // Differs from getSmallImageUplaodUrl by always using get_upload_url, an empty hash
            // element and FILETRANS_3.
            FeedIQ myIQ = new FeedIQ("<query xmlns=\"filetrans\" to=\"" + chatto + "\" type=\"get_upload_url\"><name>" + escapeGroupNameXML(file.getName()) + "</name><size>" + FileUtils.getFileSizek(file.length()) + "</size><hash/><date>" + DateUtil.getUTCDate() + "</date></query>");
            myIQ.setPacketID(SendPacket.FILETRANS_3);
            myIQ.setType(Type.GET);
            myIQ.setFrom(AppContext.JID);
            myIQ.setTo("filetrans.localhost");
            connection.sendPacket(myIQ);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getThumbImageDownloadUrl(XMPPConnection conn, String from, String id) {
        try {
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "filetrans", fp);
            String type = "get_download_url";
            // Follows the same TelInterceptUtils switch as getSmallImageUplaodUrl, choosing
            // get_picture_download_url when it is true, under FILETRANS_4.
            if (TelInterceptUtils.isShowInterceptButton()) {
                type = "get_picture_download_url";
            }
            FeedIQ iq = new FeedIQ("<query xmlns=\"filetrans\" type=\"" + type + "\"><id>" + id + "</id></query>");
            iq.setPacketID(FILETRANS_4);
            iq.setType(Type.GET);
            iq.setFrom(from);
            iq.setTo("filetrans.localhost");
            CMPLog.e("talk_send", iq.toXML());
            conn.sendPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getImageDownloadUrl(XMPPConnection conn, String from, String id) {
        try {
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "filetrans", fp);
            // Always uses get_download_url regardless of the picture switch, under FILETRANS_44.
            FeedIQ iq = new FeedIQ("<query xmlns=\"filetrans\" type=\"get_download_url\"><id>" + id + "</id></query>");
            iq.setPacketID(FILETRANS_44);
            iq.setType(Type.GET);
            iq.setFrom(from);
            iq.setTo("filetrans.localhost");
            CMPLog.e("talk_send", iq.toXML());
            conn.sendPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //大图|缩略图下载
    public static void getImageFileDownloadUrl(XMPPConnection conn, String from, String id, String packedID) {
        try {
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "filetrans", fp);
            String type = "get_download_url";
            if (TelInterceptUtils.isShowInterceptButton()) {
                type = "get_picture_download_url";
            }
            // Same type switch as getThumbImageDownloadUrl, but the caller supplies the packet id,
            // so one method serves several reply routes.
            FeedIQ iq = new FeedIQ("<query xmlns=\"filetrans\" type=\"" + type + "\"><id>" + id + "</id></query>");
            iq.setPacketID(packedID);
            iq.setType(Type.GET);
            iq.setFrom(from);
            iq.setTo("filetrans.localhost");
            CMPLog.e("talk_send", iq.toXML());
            conn.sendPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkVideoUplaod(XMPPConnection connection, String chatto) {
        try {

            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "filetrans", fp);
            // Same check as checkImageUplaod under FILETRANS_5, but logged before sending.
            FeedIQ myIQ = new FeedIQ("<query xmlns=\"filetrans\" to=\"" + chatto + "\"></query>");
            myIQ.setPacketID(SendPacket.FILETRANS_5);
            myIQ.setType(Type.GET);
            myIQ.setFrom(AppContext.JID);
            myIQ.setTo("localhost");
            CMPLog.e("talk_send", myIQ.toXML());
            connection.sendPacket(myIQ);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getVideoUplaodUrl(XMPPConnection connection, String chatto,
                                         String url) {
        try {
            File file = new File(url);
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "filetrans", fp);
            // Same payload as the small-image upload request without the picture-type switch,
            // under FILETRANS_6; the hash is the path-based File.hashCode().
            FeedIQ myIQ = new FeedIQ("<query xmlns=\"filetrans\" to=\"" + chatto + "\" type=\"get_upload_url\"><name>" + escapeGroupNameXML(file.getName()) + "</name><size>" + FileUtils.getFileSizek(file.length()) + "</size><hash>" + file.hashCode() + "</hash><date>" + DateUtil.getUTCDate() + "</date></query>");
            myIQ.setPacketID(SendPacket.FILETRANS_6);
            myIQ.setType(Type.GET);
            myIQ.setFrom(AppContext.JID);
            myIQ.setTo("filetrans.localhost");
            CMPLog.e("talk_send", myIQ.toXML());
            connection.sendPacket(myIQ);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public static void getVideoDownloadUrl(XMPPConnection conn, String from, String id) {
        try {
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "filetrans", fp);
            // Generic get_download_url request under FILETRANS_7, with the sender supplied by the
            // caller.
            FeedIQ iq = new FeedIQ("<query xmlns=\"filetrans\" type=\"get_download_url\"><id>" + id + "</id></query>");
            iq.setPacketID(SendPacket.FILETRANS_7);
            iq.setType(Type.GET);
            iq.setFrom(from);
            iq.setTo("filetrans.localhost");
            CMPLog.e("talk_send", iq.toXML());
            conn.sendPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteRecentMsg(XMPPConnection conn, String deletetime, String type) {
        try {
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "delete:recently:msg:query", fp);
            // deletetime and type are inserted unescaped, and query_record_time is always empty.
            // The request goes to the user's own jid, with the resource removed from
            // AppContext.JID.
            FeedIQ iq = new FeedIQ("<query xmlns=\"delete:recently:msg:query\" ><delete_record_time>" + deletetime + "</delete_record_time><query_record_time/><type>" + type + "</type></query>");
            iq.setPacketID("delete:recently:msg");
            iq.setType(Type.SET);
            iq.setFrom(AppContext.JID);
            iq.setTo(deleteUCSuffix(AppContext.JID));
            CMPLog.e("delete", "deleteRecentMsg=" + iq.toXML());
            conn.sendPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 去掉JID的资源部分
     */
    private static String deleteUCSuffix(String str) {
        // Whatever StringUtils.isEmpty accepts yields the empty string, which then becomes the IQ
        // target.
        if (StringUtils.isEmpty(str)) {
            return "";
        } else {
            StringBuilder s = new StringBuilder();
            // Only a slash after the last @ is treated as a resource separator. "u@h/mobile" gives
            // "u@h" and "u@h" stays as is; "a/b@h" stays whole because its slash at index 1
            // precedes the @ at index 3.
            if (str.contains("/") && str.lastIndexOf("/") > str.lastIndexOf("@")) {
                s.append(str.substring(0, str.lastIndexOf("/")));
            } else {
                s.append(str);
            }
            return s.toString();
        }
    }

    public static void checkFileUplaod(XMPPConnection connection, String chatto) {
        try {

            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "filetrans", fp);
            // FILETRANS_8 check for general files, addressed to localhost like the other upload
            // checks.
            FeedIQ myIQ = new FeedIQ("<query xmlns=\"filetrans\" to=\"" + chatto + "\"></query>");
            myIQ.setPacketID(FILETRANS_8);
            myIQ.setType(Type.GET);
            myIQ.setFrom(AppContext.JID);
            myIQ.setTo("localhost");
            CMPLog.e("talk_send", myIQ.toXML());
            connection.sendPacket(myIQ);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getFileUplaodUrl(XMPPConnection conn, String to,
                                        String url) {
        try {
            File tfile = new File(url);
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "filetrans", fp);
            // Same upload-URL payload as the video request, under FILETRANS_9; the to parameter
            // lands in the query's to attribute, while the IQ goes to filetrans.localhost.
            FeedIQ iq = new FeedIQ("<query xmlns=\"filetrans\" to=\"" + to + "\" type=\"get_upload_url\"><name>" + escapeGroupNameXML(tfile.getName()) + "</name><size>" + FileUtils.getFileSizek(tfile.length()) + "</size><hash>" + tfile.hashCode() + "</hash><date>" + DateUtil.getUTCDate() + "</date></query>");
            iq.setPacketID(SendPacket.FILETRANS_9);
            iq.setType(Type.GET);
            iq.setFrom(AppContext.JID);
            iq.setTo("filetrans.localhost");
            CMPLog.e("talk_send", iq.toXML());
            conn.sendPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getFileDownloadUrl(XMPPConnection conn, String from, String fileId) {
        try {
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "filetrans", fp);
            // getFileDownloadUrl, getAttachmentDownloadUrl and getAttachmentVideoDownloadUrl build
            // identical payloads; only the packet ids 77, 78 and 79 tell their replies apart.
            FeedIQ iq = new FeedIQ("<query xmlns=\"filetrans\" type=\"get_download_url\"><id>" + fileId + "</id></query>");
            iq.setPacketID(FILETRANS_77);
            iq.setType(Type.GET);
            iq.setFrom(from);
            iq.setTo("filetrans.localhost");
            CMPLog.e("talk_send", iq.toXML());
            conn.sendPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getAttachmentDownloadUrl(XMPPConnection conn, String from, String fileId) {
        try {
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "filetrans", fp);
            FeedIQ iq = new FeedIQ("<query xmlns=\"filetrans\" type=\"get_download_url\"><id>" + fileId + "</id></query>");
            iq.setPacketID(FILETRANS_78);
            iq.setType(Type.GET);
            iq.setFrom(from);
            iq.setTo("filetrans.localhost");
            CMPLog.e("talk_send", iq.toXML());
            conn.sendPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getAttachmentVideoDownloadUrl(XMPPConnection conn, String from, String fileId) {
        try {
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "filetrans", fp);
            FeedIQ iq = new FeedIQ("<query xmlns=\"filetrans\" type=\"get_download_url\"><id>" + fileId + "</id></query>");
            // FILETRANS_79 is the only difference from getAttachmentDownloadUrl above.
            iq.setPacketID(FILETRANS_79);
            iq.setType(Type.GET);
            iq.setFrom(from);
            iq.setTo("filetrans.localhost");
            CMPLog.e("talk_send", iq.toXML());
            conn.sendPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getMemberDetailInfoByJid(XMPPConnection connection, String jid, String packedID) {
        try {
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "jabber:iq:rentedex:office-auto", fp);
            // Same staff query as getMemberImageUrl, with the packet id chosen by the caller and
            // no log line.
            FeedIQ myIQ = new FeedIQ("<query xmlns=\"jabber:iq:rentedex:office-auto\"> <organization xmlns=\"organization:staff:info:query\"><staff><jid deptid=\"\">"
                    + jid + "</jid></staff></organization></query>");
            myIQ.setPacketID(packedID);
            myIQ.setType(Type.GET);
            connection.sendPacket(myIQ);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getMemberidsByJid(XMPPConnection connection, String str) {
        try {
            // CHAT_ACTION is a static field set before sending, so whichever lookup ran last
            // decides its value when replies come back.
            AppContext.CHAT_ACTION = "memberids";
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "jabber:iq:rentedex:office-auto", fp);
            // str is pre-built jid markup placed inside staff as is, like the jids argument of
            // getGroupImageUrl; the packet id is fixed as group_memberIds.
            FeedIQ myIQ = new FeedIQ("<query xmlns=\"jabber:iq:rentedex:office-auto\"> <organization xmlns=\"organization:staff:info:query\"><staff>"
                    + str + "</staff></organization></query>");
            myIQ.setPacketID("group_memberIds");
            myIQ.setType(Type.GET);
            connection.sendPacket(myIQ);
            CMPLog.i(UCGroupActivity.TAG, "memberids_Send.xml=" + myIQ.toXML());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getMemberid(XMPPConnection connection, String jid) {
        try {
            AppContext.CHAT_ACTION = "contactsmember";
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "jabber:iq:rentedex:office-auto", fp);
            FeedIQ myIQ = new FeedIQ("<query xmlns=\"jabber:iq:rentedex:office-auto\"> <organization xmlns=\"organization:staff:info:query\"><staff><jid deptid=\"\">"
                    + jid + "</jid></staff></organization></query>");
            // The packet id is the jid itself, so each reply can be matched to the person asked
            // about. CHAT_ACTION is set to contactsmember above for the same request.
            myIQ.setPacketID(jid);
            myIQ.setType(Type.GET);
            connection.sendPacket(myIQ);
            CMPLog.e("im", "sendGetMemberId=" + myIQ.toXML());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getJidByMemberid(XMPPConnection connection, String memberid) {
        try {
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", "jabber:iq:rentedex:office-auto", fp);
            FeedIQ myIQ = new FeedIQ("<query xmlns=\"jabber:iq:rentedex:office-auto\"> <organization xmlns=\"organization:staff:getjid:query\"><memberids><memberid>"
                    + memberid + "</memberid></memberids></organization></query>");
            // The packet id is "jid" followed by the member id, so each asker knows its reply.
            myIQ.setPacketID("jid" + memberid);
            myIQ.setType(Type.GET);
            CMPLog.e("talk_send", myIQ.toXML());
            connection.sendPacket(myIQ);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getGroupContactList(XMPPConnection connection, String chatTo) {
        try {
            // Resets CHAT_ACTION to the empty string before asking for the chat target's member
            // list under the fixed id group_jids.
            AppContext.CHAT_ACTION = "";
            String nameSpace = "rentedex:group:query:member";
            FeedIQProvider fp = new FeedIQProvider();
            ProviderManager.getInstance().addIQProvider("query", nameSpace, fp);
            FeedIQ myIQ = new FeedIQ("<query xmlns=\"" + nameSpace + "\"></query>");
            myIQ.setPacketID("group_jids");
            myIQ.setType(Type.GET);
            myIQ.setFrom(AppContext.JID);
            myIQ.setTo(chatTo);
            CMPLog.i(TAG, myIQ.toXML());
            connection.sendPacket(myIQ);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
