/*
 * Carries one group's metadata, all stored as strings, and lets Android pass it between components
 * as a Parcelable. writeToParcel writes the eight fields in a fixed order, and CREATOR reads them
 * back in that same order, so a change to one side must be mirrored on the other.
 */
package com.rentedex.uc.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupInfo implements Parcelable{
    
    /**
     * groupType holds one of these codes; they are strings, so compare them with equals rather
     * than as numbers.
     */
    public static final String GROUP_COLLABORATE_TYPE = "5"; // 协同组类型
    public static final String GROUP_COMMUNICATE_TYPE = "4"; // 常用组类型
    public static final String GROUP_PROJECT_TYPE = "3"; // 项目组类型
    public static final String GROUP_SYSTEM_TYPE = "2"; // 系统组类型
    
    private String groupJid;
    private String groupType;
    private String createTime;
    private String updateTime;
    /**
     * Counts are stored as strings; callers must parse them before doing arithmetic, and a
     * non-numeric value will fail there.
     */
    private String memberCount;
    private String onlineMemberCount;
    private String groupName;
    private String groupMasterJid;
    
    public static final Creator<GroupInfo> CREATOR = new Creator<GroupInfo>() {

        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }

        @Override
        public GroupInfo createFromParcel(Parcel source) {
            // Builds a fresh instance through the setters in writeToParcel's order; a string
            // written as null reads back as null.
            GroupInfo msg = new GroupInfo();
            msg.setGroupJid(source.readString());
            msg.setGroupType(source.readString());
            msg.setCreateTime(source.readString());
            msg.setUpdateTime(source.readString());
            msg.setMemberCount(source.readString());
            msg.setOnlineMemberCount(source.readString());
            msg.setGroupName(source.readString());
            msg.setGroupMasterJid(source.readString());
            return msg;
        }
    };
    
    public String getGroupJid() {
        return groupJid;
    }
    
    public void setGroupJid(String groupJid) {
        this.groupJid = groupJid;
    }
    
    public String getGroupType() {
        return groupType;
    }
    
    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }
    
    public String getCreateTime() {
        return createTime;
    }
    
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
    
    public String getUpdateTime() {
        return updateTime;
    }
    
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
    
    public String getMemberCount() {
        return memberCount;
    }
    
    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }
    
    public String getOnlineMemberCount() {
        return onlineMemberCount;
    }
    
    public void setOnlineMemberCount(String onlineMemberCount) {
        this.onlineMemberCount = onlineMemberCount;
    }
    
    public String getGroupName() {
        return groupName;
    }
    
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    
    public String getGroupMasterJid() {
        return groupMasterJid;
    }
    
    public void setGroupMasterJid(String groupMasterJid) {
        this.groupMasterJid = groupMasterJid;
    }

    @Override
    public String toString() {
        return "GroupInfo [groupJid=" + groupJid + ", groupType=" + groupType + ", createTime=" + createTime + ", updateTime=" + updateTime
                + ", memberCount=" + memberCount + ", onlineMemberCount=" + onlineMemberCount + ", groupName=" + groupName + ", groupMasterJid="
                + groupMasterJid + "]";
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout; groupJid must stay first to match the first
        // readString in CREATOR.
        dest.writeString(groupJid);
        dest.writeString(groupType);
        dest.writeString(createTime);
        dest.writeString(updateTime);
        dest.writeString(memberCount);
        dest.writeString(onlineMemberCount);
        dest.writeString(groupName);
        dest.writeString(groupMasterJid);
        
    }
}
