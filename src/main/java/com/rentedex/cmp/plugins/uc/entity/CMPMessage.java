/*
 * A Smack packet whose toXML returns the stored XML string unchanged, so sending writes exactly
 * that text.
 */
package com.rentedex.cmp.plugins.uc.entity;

import org.jivesoftware.smack.packet.Packet;

/**
 * Description: UC 消息 报文实体 <br>
 */
public class CMPMessage extends Packet{
    
    private String xml;
    
    public CMPMessage(String fXml){
        this.xml = fXml;
    }
    
    @Override
    public String toXML() {
        
        return this.xml;
    }

}
