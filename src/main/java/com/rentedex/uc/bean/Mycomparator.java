/*
 * Orders messages by getLongTime, earliest first. Equal times compare as 0, so a stable sort keeps
 * same-time messages in their original order.
 */
package com.rentedex.uc.bean;

import java.util.Comparator;

/**
 * 按消息时间从早到晚排序
 */
public class Mycomparator implements Comparator<ChatMessage> {

    @Override
    public int compare(ChatMessage lhs, ChatMessage rhs) {
        return lhs.getLongTime() < rhs.getLongTime() ? -1 : (lhs.getLongTime() == rhs.getLongTime() ? 0 : 1);
    }
}
