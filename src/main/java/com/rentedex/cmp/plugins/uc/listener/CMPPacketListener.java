/*
 * Single-method callback that receives each incoming Smack Packet through processPacket.
 */
package com.rentedex.cmp.plugins.uc.listener;

import org.jivesoftware.smack.packet.Packet;

/**
 * Description: 收到UC报文时通知插件的监听<br>
 */
public interface CMPPacketListener {

    void processPacket(Packet packet);
}
