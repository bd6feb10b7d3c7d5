/*
 * Holds one chat message for the UI and lets Android pass it between components through a Parcel.
 * Timestamp strings are parsed into epoch milliseconds. A display time label is set only when a
 * message comes at least one minute after the previous shown time. That previous time is carried
 * in lastChattime and is also written into the static UCChatActivity.lastChattime. The int
 * direction codes pair an incoming and an outgoing value for each media kind, and setType(int)
 * maps them to the type strings. writeToParcel and CREATOR must write and read the same fields in
 * the same order.
 */
package com.rentedex.uc.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentedex.uc.common.DateUtil;
import com.rentedex.uc.common.StringUtils;
import com.rentedex.uc.ui.UCChatActivity;
import com.rentedex.uc.utils.TelInterceptUtils;

import java.util.Date;

public class ChatMessage implements Parcelable{
    
    /**
     * Direction codes come in pairs: the even value is the FROM side and the next odd value is the
     * TO side of the same media kind, for example 2 and 3 for pictures.
     */
    public final static int MESSAGE_FROM = 0;
    public final static int MESSAGE_TO = 1;

    public final static int MESSAGE_FROM_PIC = 2;
    public final static int MESSAGE_TO_PIC = 3;
    
    public final static int MESSAGE_FROM_FILE = 4;
    public final static int MESSAGE_TO_FILE = 5;
    
    public final static int MESSAGE_FROM_VIDEO = 6;
    public final static int MESSAGE_TO_VIDEO = 7;
    
    public final static int MESSAGE_FROM_VOICE = 8;
    public final static int MESSAGE_TO_VOICE = 9;
    
    public final static int MESSAGE_FROM_VCARD = 10;
    public final static int MESSAGE_TO_VCARD = 11;
    
    /**
     * Holds one of the MESSAGE_* codes; the constructor passes it to setType(int) to derive the
     * type string.
     */
    private int direction;
    private String content;
    private String from;// jid
    private String to;// jid
    private String type;// 消息类型
    private String jid;// 会话信息（哪个用户）
    /**
     * Server time string; parsing uses only its first 19 characters, with T replaced by a space,
     * read as yyyy-MM-dd HH:mm:ss.
     */
    private String timestamp;
    private String dateString; //显示的时间
    /**
     * Epoch milliseconds parsed from timestamp; compareTo orders by it, and setTimestamp sets it
     * to 0 when parsing fails.
     */
    private long longTime; // 存放长格式日期
    private String body;
    private String count;
    private String name;
    private String toname;
    private String groupname;
    private String talkid;
    private String size;
    private String filePath;
    private String thumPicPath;
    private String picId;
    private String picThumbid;
    private String fileId;
    private String fileName; 
    private String fileSize;
    private String videoId; 
    private String vcardInfo; //名片
    private boolean isUpload = false; // 发信息时是否上传了文件
	public boolean flag = false;
	
    /**
     * Epoch milliseconds of the last time label shown before this message. A value of 0 makes
     * setTimestamp label every parsed message, and a positive value allows a label only after a
     * gap of at least one minute.
     */
    private long lastChattime;
    public boolean isHaveTime; 
    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {

        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }

        @Override
        public ChatMessage createFromParcel(Parcel source) {
            // Fields are read in exactly the order writeToParcel writes them; reordering or adding
            // a field on one side only shifts every later value.
            ChatMessage msg = new ChatMessage();
            msg.setDirection(source.readInt());
            msg.setContent(source.readString());
            msg.setFrom(source.readString());
            msg.setTo(source.readString());
            msg.setType(source.readString());
            msg.setJid(source.readString());
            // Assigned directly, skipping setTimestamp's parsing; the dateString and longTime read
            // next carry the values already derived before parceling.
            msg.timestamp = source.readString();
            msg.setDateString(source.readString());
            msg.setLongTime(source.readLong());
            msg.setBody(source.readString());
            msg.setCount(source.readString());
            msg.setName(source.readString());
            msg.setToname(source.readString());
            msg.setGroupname(source.readString());
            msg.setTalkid(source.readString());
            msg.setSize(source.readString());

            msg.setFilePath(source.readString());
            msg.setThumPicPath(source.readString());
            msg.setPicId(source.readString());
            msg.setPicThumbid(source.readString());
            msg.setFileId(source.readString());
            msg.setFileName(source.readString());
            msg.setFileSize(source.readString());
            msg.setVideoId(source.readString());
            // Booleans travel as ints, so any non-zero value reads back as true.
            msg.setUpload(source.readInt() != 0);
            // Assigned directly because setLastChattime would clear dateString, recompute it and
            // could update UCChatActivity.lastChattime.
            msg.lastChattime = source.readLong();
            msg.isHaveTime = source.readInt() != 0;
            msg.flag = source.readInt() != 0;
            msg.setVcardInfo(source.readString());
            return msg;
        }
    };

    public ChatMessage() {
        super();
    }

    /**
     * Builds a message and derives its display fields. lastChattime is assigned before
     * setTimestamp runs because setTimestamp reads it to decide whether dateString gets a label.
     */
    public ChatMessage(String type, int direction, String body, String size, String timestamp, long lastChattime, String jid, String name,
            String groupname, String toname, String from, String to) {
        super();
        this.type = type;
        this.direction = direction;
        this.body = body;
        this.size = size;
        this.timestamp = timestamp;
        this.lastChattime = lastChattime;
        this.jid = jid;
        this.name = name;
        // Re-runs the setter on the value just stored so that longTime and dateString get
        // computed; when parsing succeeds and lastChattime is 0, a label is produced.
        this.setTimestamp(this.timestamp);
        // Overrides the type argument for the picture, file, video and voice direction codes; for
        // 0, 1, 10, 11 or any other code, the given type is kept.
        this.setType(this.direction);
        this.groupname = groupname;
        this.toname = toname;
        this.from = from;
        this.to = to;

    }
    
    public String getVcardInfo() {
        return vcardInfo;
    }

    public void setVcardInfo(String vcardInfo) {
        this.vcardInfo = vcardInfo;
    }
    
    public long getLastChattime() {
        return lastChattime;
    }

    /**
     * 现在显示的时间是否和最后的时间超过1分钟，超过后显示时间，否则不显示
     */
    public void setLastChattime(long lastChattime) {
        this.lastChattime = lastChattime;
        // Clears any earlier label first, so the message ends up with no label unless the gap
        // check below sets one; unlike setTimestamp, a lastChattime of 0 here leaves it empty.
        this.setDateString(null);
        try {
            if(!StringUtils.isEmpty(timestamp)){
            // A timestamp shorter than 19 characters makes substring throw; the catch below then
            // leaves dateString null and longTime unchanged.
            Date currentPost = DateUtil.parseDateFormat(timestamp.substring(0, 19).replaceAll("T", " "), "yyyy-MM-dd HH:mm:ss");
            this.setLongTime(currentPost.getTime());
            if(lastChattime > 0){
                // Counts whole minutes between this message and the last label, truncated toward
                // zero. A 90000 ms gap gives 1 and shows a label, while 59999 ms gives 0. An
                // earlier message gives 0 or less, so neither of those shows one.
                int m = (int) ((currentPost.getTime() - lastChattime) / (60 * 1000));
                if(m >= 1){
                    this.setDateString(DateUtil.getDateFotSample(new Date(),currentPost));
                    // Records this message as the new reference in the shared static, so the next
                    // message is measured from here.
                    UCChatActivity.lastChattime = currentPost.getTime();
                }
            }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        if("chat".equals(type)){
        }
        this.direction = direction;
    }

    public void setContent(String content){
        this.content = content;
    }

    public String getContent(){
        return content;
    }


    public String getFrom() {
        return from;
    }


    public void setFrom(String from) {
        this.from = from;
    }


    public String getTo() {
        return to;
    }


    public void setTo(String to) {
        this.to = to;
    }

    public String getType() {
        return type;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }
    public void setType(String type) {
        this.type = type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        try{
            // An empty timestamp skips parsing and leaves longTime and dateString as they were.
            if(!StringUtils.isEmpty(timestamp)){
                Date currentPost = DateUtil.parseDateFormat(timestamp.substring(0, 19).replaceAll("T", " "), "yyyy-MM-dd HH:mm:ss");
                this.setLongTime(currentPost.getTime());
                // Uses the same one-minute rule as setLastChattime, but dateString is not cleared
                // first, so a label set earlier survives a gap under a minute.
                if(lastChattime > 0){
                    int m = (int) ((currentPost.getTime() - lastChattime) / (60 * 1000));
                    if(m >= 1){
                        this.setDateString(DateUtil.getDateFotSample(new Date(),currentPost));
                        UCChatActivity.lastChattime = currentPost.getTime();
                    }
                } else if(lastChattime == 0){
                    this.setDateString(DateUtil.getDateFotSample(new Date(),currentPost));
                    
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            // On a parse failure the message is marked as having no known time, which puts it
            // before any message with a later parsed time in compareTo.
            this.setLongTime(0);
        }
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToname() {
        return toname;
    }

    public void setToname(String toname) {
        this.toname = toname;
    }
    
    public long getLongTime() {
        return longTime;
    }

    public void setLongTime(long longTime) {
        this.longTime = longTime;
    }

    public String getTalkid() {
        return talkid;
    }

    public void setTalkid(String talkid) {
        this.talkid = talkid;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getPicThumbid() {
        // When TelInterceptUtils.isShowInterceptButton() is true, the stored picThumbid is ignored
        // and the id is derived from picId: abc gives abc_1, and a null picId gives null_1.
        return TelInterceptUtils.isShowInterceptButton() ? picId+"_1" : picThumbid;
    }

    public void setPicThumbid(String picThumbid) {
        this.picThumbid = picThumbid;
    }

    public String getDateString() {
        return dateString;
    }
    
    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getThumPicPath() {
        return thumPicPath;
    }

    public void setThumPicPath(String thumPicPath) {
        this.thumPicPath = thumPicPath;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }
    //0，1 聊天  2，3 图片 4，5文件 6，7视频  8，9音频
    public void setType(int direction) {
        // Both directions of a kind fall through to one shared type string; file and video codes
        // both map to filetrans.
        switch (direction) {
            case ChatMessage.MESSAGE_FROM:
            case ChatMessage.MESSAGE_TO:
                break;
            case ChatMessage.MESSAGE_FROM_PIC:
            case ChatMessage.MESSAGE_TO_PIC:
                this.setType("image");
                break;
            case ChatMessage.MESSAGE_FROM_FILE:
            case ChatMessage.MESSAGE_TO_FILE:
                this.setType("filetrans");
                break;
            case ChatMessage.MESSAGE_FROM_VIDEO:
            case ChatMessage.MESSAGE_TO_VIDEO:
                this.setType("filetrans");
                break;
            case ChatMessage.MESSAGE_FROM_VOICE:
            case ChatMessage.MESSAGE_TO_VOICE:
                this.setType("microtalk");
                break;
            default:
                break;
        }
    }
    
    /**
     * Returns 1 when this message's longTime is greater and -1 otherwise, equal times included.
     */
    public int compareTo(ChatMessage another) { 
        return this.getLongTime() > another.getLongTime() ? 1 : -1;
    }

	public String toString() {
		return "ChatMessage [direction=" + direction + ", content=" + content
				+ ", from=" + from + ", to=" + to + ", type=" + type + ", jid="
				+ jid + ", timestamp=" + timestamp + ", dateString="
				+ dateString + ", longTime=" + longTime + ", body=" + body
				+ ", count=" + count + ", name=" + name + ", toname=" + toname
				+ ", groupname=" + groupname + ", talkid=" + talkid + ", size="
				+ size + ", filePath=" + filePath + ", thumPicPath="
				+ thumPicPath + ", picId=" + picId + ", picThumbid="
				+ picThumbid + ", fileId=" + fileId + ", fileName=" + fileName
				+ ", fileSize=" + fileSize + ", videoId=" + videoId
				+ ", isUpload=" + isUpload + ", lastChattime=" + lastChattime
				+ ", isHaveTime=" + isHaveTime + ", vcardInfo=" + vcardInfo
				+ ", flag=" + flag + "]";
	}

	public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in CREATOR field for field.
        dest.writeInt(direction);
        dest.writeString(content);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(type);
        dest.writeString(jid);
        dest.writeString(timestamp);
        dest.writeString(dateString);
        dest.writeLong(longTime);
        dest.writeString(body);
        dest.writeString(count);
        dest.writeString(name);
        dest.writeString(toname);
        dest.writeString(groupname);
        dest.writeString(talkid);
        dest.writeString(size);
        dest.writeString(filePath);
        dest.writeString(thumPicPath);
        dest.writeString(picId);
        dest.writeString(picThumbid);
        dest.writeString(fileId);
        dest.writeString(fileName);
        dest.writeString(fileSize);
        dest.writeString(videoId);
        // booleans as ints, matching readInt() in CREATOR
        dest.writeInt(isUpload ? 1 : 0);
        dest.writeLong(lastChattime);
        dest.writeInt(isHaveTime ? 1 : 0);
        dest.writeInt(flag ? 1 : 0);
        dest.writeString(vcardInfo);
    }

}
