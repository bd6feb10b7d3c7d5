/*
 * Describes a chat to open as seven strings, carried between screens as a Parcelable. Fields are
 * set only through the constructor, and this class has no setters. The parcel holds no field
 * names, so writeToParcel and CREATOR must keep the same order.
 */
package com.rentedex.uc.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 打开聊天界面的参数（Bundle 键 "UC_CHAT"）
 */
public class UcChatParam implements Parcelable {

    private String myJid;
    private String chatTo;
    private String myName;
    private String toName;
    private String groupName;
    private String chatType;
    private String memberId;

    /**
     * Reads the seven strings in the order writeToParcel wrote them and passes them straight to
     * the constructor, whose parameter order matches. Adding a field means changing all three
     * places together.
     */
    public static final Creator<UcChatParam> CREATOR = new Creator<UcChatParam>() {
        @Override
        public UcChatParam createFromParcel(Parcel source) {
            return new UcChatParam(source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString(), source.readString());
        }

        @Override
        public UcChatParam[] newArray(int size) {
            return new UcChatParam[size];
        }
    };

    public UcChatParam(String myJid, String chatTo, String myName, String toName, String groupName,
                       String chatType, String memberId) {
        this.myJid = myJid;
        this.chatTo = chatTo;
        this.myName = myName;
        this.toName = toName;
        this.groupName = groupName;
        this.chatType = chatType;
        this.memberId = memberId;
    }

    public String getMyJid() {
        return myJid;
    }

    public String getChatTo() {
        return chatTo;
    }

    public String getMyName() {
        return myName;
    }

    public String getToName() {
        return toName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getChatType() {
        return chatType;
    }

    public String getMemberId() {
        return memberId;
    }

    @Override
    public int describeContents() {
        // 0 because only strings are written, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with createFromParcel. Null fields survive the trip because
        // Parcel's writeString and readString both handle null.
        dest.writeString(myJid);
        dest.writeString(chatTo);
        dest.writeString(myName);
        dest.writeString(toName);
        dest.writeString(groupName);
        dest.writeString(chatType);
        dest.writeString(memberId);
    }
}
