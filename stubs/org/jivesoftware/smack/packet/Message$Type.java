/*
 * Stand-in for the type of Smack 3.2.1's Message (org.jivesoftware.smack.packet.Message.Type), which
 * knows only the five XMPP types and reads every other as normal. The chat server also sends the group
 * notices as message types (MyPacketListener, DomXMLReader.readNewOneMessage compare
 * message.getType().name() with them), so this type knows those as well; Smack's own Message and
 * PacketParserUtils use it unchanged. The build compiles this file on its own before the rest
 * (pom.xml, execution smack-message-type), so that it takes the place of the nested class in
 * smack-3.2.1.jar.
 */
package org.jivesoftware.smack.packet;

public enum Message$Type {
    normal, chat, groupchat, headline, error,
    kitout_group, destroy_group, exit_group, add_group,
    no_tip_kitout_group, no_tip_destroy_group, no_tip_add_group;

    /** The type of this name; normal for none or one it doesn't know. */
    public static Message$Type fromString(String name) {
        for (Message$Type type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return normal;
    }
}
