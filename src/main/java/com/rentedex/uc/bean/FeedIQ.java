/*
 * Wraps a ready-made child XML string as an IQ payload, which is returned as is whenever Smack
 * builds the packet text.
 */
package com.rentedex.uc.bean;

import org.jivesoftware.smack.packet.IQ;

/**
 * 应用自己的IQ：子元素(一般是 &lt;query xmlns="..."&gt;...&lt;/query&gt;)以现成的XML文本保存。
 * 发送时原样写进 &lt;iq&gt;，收到时由 FeedIQProvider/TalkIQProvider 把子元素重新拼成文本放进来。
 */
public class FeedIQ extends IQ {

    private String childXml;

    public FeedIQ(String childXml) {
        // Nothing is escaped or checked here, so the caller must pass well-formed XML.
        this.childXml = childXml;
    }

    @Override
    public String getChildElementXML() {
        return childXml;
    }
}
