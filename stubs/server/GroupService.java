/*
 * Stand-in for the chat server's group service group.localhost (part of ChatServerStub, a Vysper
 * component). Groups live in memory; a group's JID is <n>@group.localhost. It answers the app's group
 * IQs (SendPacket) and hands group chat on:
 *   - rentedex:group:query:info      to group.localhost: the asker's groups (<groups><group_info .../>);
 *                                    to a group: that group's <group_info I T C U M OM NA NI/>
 *   - rentedex:group:query:member    the members (<group_members><jid J N/>)
 *   - rentedex:group:create          new group of type <group_type> with the asker as master
 *   - rentedex:group:modify:info     the group's name and full member list
 *   - rentedex:group:rename          the master renames (reply carries the new <group_name>)
 *   - rentedex:group:add / :remove   the master adds / removes <group_member>s
 *   - rentedex:group:exit            the asker leaves; rentedex:group:destroy the master ends the group
 *   - a groupchat message to a group goes to every other member's sessions, from the group JID, with
 *     the sender in <extension><user/><name/><groupname/></extension>
 * Each change sends the group notices (message type kitout_group, destroy_group, exit_group,
 * add_group; name = the member concerned, groupname): added members get add_group, removed ones
 * kitout_group, the others destroy_group or exit_group; the member who made the change gets the
 * no_tip_ form (no_tip_add_group, no_tip_kitout_group, no_tip_destroy_group).
 * It also keeps the staff directory (addStaff) that answers organization:staff:info:query
 * (<jid J I N M H/>: JID, member id, name, mood, avatar address) for ChatServerStub's office-auto IQ.
 */
package server;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.XMPPCoreStanzaHandler;
import org.apache.vysper.xmpp.protocol.ResponseStanzaContainer;
import org.apache.vysper.xmpp.protocol.ResponseStanzaContainerImpl;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StanzaHandler;
import org.apache.vysper.xmpp.protocol.StanzaProcessor;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.components.Component;
import org.apache.vysper.xmpp.server.components.ComponentStanzaProcessor;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.stanza.XMPPCoreStanza;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps its groups and staff directory in memory and answers the iq and message stanzas sent to
 * its subdomain through one GroupHandler, which does all its group work while holding the lock on
 * the groups map. initialize has to run before any stanza arrives, because it stores the runtime
 * context and builds the processor that getStanzaProcessor returns. Group notices and group chat
 * leave through deliver, which relays a forwarded copy to each resource currently bound to the
 * member's bare JID. The staff map is synchronized separately because staffInfo reads it without
 * holding the groups lock.
 */
public class GroupService extends DefaultModule implements Component {

    public static final String SUBDOMAIN = "group";
    public static final String NS_STAFF_INFO = "organization:staff:info:query";
    private static final String NS = "rentedex:group:";

    /** A member of the staff directory. */
    private static class Staff {
        String memberId;
        String name;
        String head;
    }

    private static class Group {
        String jid;
        String type;
        String name;
        String master;
        String created;
        String updated;
        final List<String> members = new ArrayList<String>();
    }

    private final Map<String, Staff> staff = Collections.synchronizedMap(new LinkedHashMap<String, Staff>());
    private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    private int nextGroup = 1;
    private ServerRuntimeContext context;
    private ComponentStanzaProcessor processor;

    /** A staff member: member id, bare JID, name and avatar address (H). */
    public void addStaff(String memberId, String jid, String name, String head) {
        Staff s = new Staff();
        s.memberId = memberId;
        s.name = name;
        s.head = head;
        staff.put(jid, s);
    }

    @Override
    public String getName() {
        return "group";
    }

    @Override
    public String getVersion() {
        return "1";
    }

    @Override
    public void initialize(ServerRuntimeContext context) {
        super.initialize(context);
        this.context = context;
        processor = new ComponentStanzaProcessor(context);
        processor.addHandler(new GroupHandler());
    }

    @Override
    public String getSubdomain() {
        return SUBDOMAIN;
    }

    @Override
    public StanzaProcessor getStanzaProcessor() {
        return processor;
    }

    /** organization:staff:info:query: one <jid J I N M H/> per asked JID that the directory has. */
    void staffInfo(XMLElement organization, StanzaBuilder builder) {
        builder.startInnerElement("organization", NS_STAFF_INFO).startInnerElement("staff", NS_STAFF_INFO);
        try {
            for (XMLElement jid : organization.getSingleInnerElementsNamed("staff").getInnerElementsNamed("jid")) {
                String bare = jid.getInnerText() == null ? "" : jid.getInnerText().getText().trim();
                Staff s = staff.get(bare);
                if (s != null) {
                    builder.startInnerElement("jid", NS_STAFF_INFO).addAttribute("J", bare).addAttribute("I", s.memberId)
                            .addAttribute("N", s.name).addAttribute("M", "").addAttribute("H", s.head == null ? "" : s.head)
                            .endInnerElement();
                }
            }
        } catch (Exception e) {
            // a request without <staff> gets an empty list
        }
        builder.endInnerElement().endInnerElement();
    }

    private String nameOf(String jid) {
        Staff s = staff.get(jid);
        return s == null ? jid : s.name;
    }

    private static List<String> texts(XMLElement parent, String listName, String itemName) {
        List<String> values = new ArrayList<String>();
        for (XMLElement list : parent.getInnerElementsNamed(listName)) {
            for (XMLElement item : list.getInnerElementsNamed(itemName)) {
                String text = item.getInnerText() == null ? "" : item.getInnerText().getText().trim();
                if (text.length() > 0 && !values.contains(text)) {
                    values.add(text);
                }
            }
        }
        return values;
    }

    private static String text(XMLElement parent, String name) {
        for (XMLElement child : parent.getInnerElementsNamed(name)) {
            return child.getInnerText() == null ? "" : child.getInnerText().getText();
        }
        return null;
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new java.util.Date());
    }

    private void groupInfo(StanzaBuilder builder, String ns, Group g) {
        builder.startInnerElement("group_info", ns).addAttribute("I", g.jid).addAttribute("T", g.type)
                .addAttribute("C", g.created).addAttribute("U", g.updated)
                .addAttribute("M", String.valueOf(g.members.size())).addAttribute("OM", "0")
                .addAttribute("NA", g.name).addAttribute("NI", g.master).endInnerElement();
    }

    /** A group notice to every session of one member. */
    private void notice(Group g, String to, String type, String name) {
        StanzaBuilder builder = new StanzaBuilder("message", "jabber:client");
        builder.addAttribute("from", g.jid).addAttribute("to", to).addAttribute("type", type);
        builder.startInnerElement("extension", "").startInnerElement("groupname", "").addText(g.name).endInnerElement()
                .startInnerElement("name", "").addText(name).endInnerElement().endInnerElement();
        deliver(to, builder.build());
    }

    private void deliver(String bare, Stanza stanza) {
        Entity entity = EntityImpl.parseUnchecked(bare);
        for (String resource : ((DefaultServerRuntimeContext) context).getResourceRegistry().getBoundResources(entity, false)) {
            Entity to = new EntityImpl(entity, resource);
            try {
                context.getStanzaRelay().relay(to, StanzaBuilder.createForward(stanza, null, to).build(), new IgnoreFailureStrategy());
            } catch (Exception e) {
                // a session that went away misses the stanza
            }
        }
    }

    /** Members added to or removed from g by actor: the notices. */
    private void changed(Group g, String actor, List<String> added, List<String> removed) {
        for (String jid : added) {
            notice(g, jid, "add_group", nameOf(jid));
            notice(g, actor, "no_tip_add_group", nameOf(jid));
        }
        for (String jid : removed) {
            notice(g, jid, "kitout_group", nameOf(jid));
            if (g.members.contains(actor)) {
                notice(g, actor, "no_tip_kitout_group", nameOf(jid));
            }
        }
    }

    private class GroupHandler implements StanzaHandler {
        @Override
        public String getName() {
            return "group";
        }

        @Override
        public boolean verify(Stanza stanza) {
            return "iq".equals(stanza.getName()) || "message".equals(stanza.getName());
        }

        @Override
        public boolean isSessionRequired() {
            return false;
        }

        @Override
        public ResponseStanzaContainer execute(Stanza stanza, ServerRuntimeContext serverContext, boolean outbound,
                                               SessionContext session, SessionStateHolder holder) {
            Entity from = XMPPCoreStanzaHandler.extractUniqueSenderJID(XMPPCoreStanza.getWrapper(stanza), session);
            String id = stanza.getAttributeValue("id");
            if (from.getResource() == null && session != null) {
                from = new EntityImpl(from, ((DefaultServerRuntimeContext) context).getResourceRegistry().getUniqueResourceForSession(session));
            }
            String asker = from.getBareJID().getFullQualifiedName();
            synchronized (groups) {
                if ("message".equals(stanza.getName())) {
                    Group g = groups.get(stanza.getTo().getBareJID().getFullQualifiedName());
                    if (g != null && g.members.contains(asker)) {
                        XMLElement body = stanza.getInnerElementsNamed("body").isEmpty() ? null : stanza.getInnerElementsNamed("body").get(0);
                        for (String member : g.members) {
                            if (!member.equals(asker)) {
                                StanzaBuilder builder = new StanzaBuilder("message", "jabber:client");
                                builder.addAttribute("from", g.jid).addAttribute("to", member).addAttribute("type", "groupchat");
                                builder.startInnerElement("body", "jabber:client")
                                        .addText(body == null || body.getInnerText() == null ? "" : body.getInnerText().getText()).endInnerElement();
                                builder.startInnerElement("extension", "").startInnerElement("user", "").addText(asker).endInnerElement()
                                        .startInnerElement("name", "").addText(nameOf(asker)).endInnerElement()
                                        .startInnerElement("groupname", "").addText(g.name).endInnerElement().endInnerElement();
                                deliver(member, builder.build());
                            }
                        }
                    }
                    return null;
                }
                XMLElement query = stanza.getFirstInnerElement();
                String ns = query == null ? "" : query.getNamespaceURI();
                Group g = groups.get(stanza.getTo().getBareJID().getFullQualifiedName());
                StanzaBuilder reply = StanzaBuilder.createIQStanza(stanza.getTo(), from, IQStanzaType.RESULT, id);
                reply.startInnerElement("query", ns);
                if ((NS + "query:info").equals(ns) && g == null) {
                    int count = 0;
                    for (Group each : groups.values()) {
                        count += each.members.contains(asker) ? 1 : 0;
                    }
                    reply.startInnerElement("groups", ns).addAttribute("total", String.valueOf(count)).addAttribute("current", String.valueOf(count));
                    for (Group each : groups.values()) {
                        if (each.members.contains(asker)) {
                            groupInfo(reply, ns, each);
                        }
                    }
                    reply.endInnerElement();
                } else if ((NS + "create").equals(ns)) {
                    XMLElement info = query.getInnerElementsNamed("group_info").get(0);
                    g = new Group();
                    g.jid = (nextGroup++) + "@" + SUBDOMAIN + "." + ChatServerStub.DOMAIN;
                    g.type = text(info, "group_type");
                    g.name = text(info, "group_name");
                    g.master = asker;
                    g.created = now();
                    g.updated = g.created;
                    g.members.addAll(texts(info, "group_members", "group_member"));
                    if (!g.members.contains(asker)) {
                        g.members.add(0, asker);
                    }
                    groups.put(g.jid, g);
                    groupInfo(reply, ns, g);
                    for (String member : g.members) {
                        if (!member.equals(asker)) {
                            notice(g, member, "add_group", nameOf(member));
                        }
                    }
                } else if (g == null || !g.members.contains(asker)
                        || (!(NS + "query:info").equals(ns) && !(NS + "query:member").equals(ns) && !(NS + "exit").equals(ns) && !asker.equals(g.master))) {
                    // not a group, not a member, or a change only the master may make
                    reply = StanzaBuilder.createIQStanza(stanza.getTo(), from, IQStanzaType.ERROR, id);
                    reply.startInnerElement("query", ns);
                    reply.startInnerElement("error", "jabber:client").addAttribute("type", "cancel")
                            .startInnerElement("not-allowed", "urn:ietf:params:xml:ns:xmpp-stanzas").endInnerElement().endInnerElement();
                } else if ((NS + "query:info").equals(ns)) {
                    groupInfo(reply, ns, g);
                } else if ((NS + "query:member").equals(ns)) {
                    reply.startInnerElement("group_members", ns);
                    for (String member : g.members) {
                        reply.startInnerElement("jid", ns).addAttribute("J", member).addAttribute("N", nameOf(member)).endInnerElement();
                    }
                    reply.endInnerElement();
                } else if ((NS + "rename").equals(ns) || (NS + "modify:info").equals(ns)) {
                    XMLElement info = query.getInnerElementsNamed("group_info").get(0);
                    String name = text(info, "group_name");
                    if (name != null && name.trim().length() > 0) {
                        g.name = name;
                    }
                    g.updated = now();
                    List<String> added = new ArrayList<String>();
                    List<String> removed = new ArrayList<String>();
                    if ((NS + "modify:info").equals(ns)) {
                        List<String> members = texts(info, "group_members", "group_member");
                        if (!members.contains(g.master)) {
                            members.add(0, g.master);
                        }
                        for (String member : members) {
                            if (!g.members.contains(member)) {
                                added.add(member);
                            }
                        }
                        for (String member : g.members) {
                            if (!members.contains(member)) {
                                removed.add(member);
                            }
                        }
                        g.members.clear();
                        g.members.addAll(members);
                        groupInfo(reply, ns, g);
                    } else {
                        reply.startInnerElement("group_info", ns).startInnerElement("group_name", ns).addText(g.name)
                                .endInnerElement().endInnerElement();
                    }
                    changed(g, asker, added, removed);
                } else if ((NS + "add").equals(ns) || (NS + "remove").equals(ns)) {
                    List<String> added = new ArrayList<String>();
                    List<String> removed = new ArrayList<String>();
                    for (String member : texts(query, "group_members", "group_member")) {
                        if ((NS + "add").equals(ns) && !g.members.contains(member)) {
                            g.members.add(member);
                            added.add(member);
                        } else if ((NS + "remove").equals(ns) && g.members.remove(member)) {
                            removed.add(member);
                        }
                    }
                    g.updated = now();
                    changed(g, asker, added, removed);
                } else if ((NS + "exit").equals(ns)) {
                    g.members.remove(asker);
                    for (String member : g.members) {
                        notice(g, member, "exit_group", nameOf(asker));
                    }
                } else if ((NS + "destroy").equals(ns)) {
                    groups.remove(g.jid);
                    for (String member : g.members) {
                        notice(g, member, member.equals(asker) ? "no_tip_destroy_group" : "destroy_group", nameOf(member));
                    }
                }
                reply.endInnerElement();
                return new ResponseStanzaContainerImpl(reply.build());
            }
        }
    }
}
