/*
 * Stand-in for the chat (UC) server: an XMPP server on this machine for runs and tests.
 * The XMPP work (connections, STARTTLS, SASL PLAIN login, resource binding, message routing) is
 * done by the served package Apache Vysper 0.7; this class binds the resource the client asks for
 * (Vysper 0.7 binds a random one; its registry keys resources by name alone, so a resource that any
 * other session, of any user, holds still gets a random one) and adds the app's own IQs:
 *   - recently:msg:query                     the recent-conversation list (DomXMLReader.readNewXML): one row
 *                                            per partner, its newest message, newest first
 *   - history:msg:query                      a conversation's messages (DomXMLReader.readNewMessage): the
 *                                            &lt;count&gt; newest with &lt;jid&gt;, older than &lt;end_time&gt; when given
 *   - jabber:iq:rentedex:office-auto         staff look-ups; organization:staff:getjid:query maps
 *                                            member ids to JIDs (DomXMLReader.getNewJid)
 *   - filetrans (to filetrans.localhost)     file transfer: get_upload_url hands out an id and an HTTP
 *                                            upload address, get_download_url the download address of
 *                                            an uploaded id (DomXMLReader.getNewFiletrans); an unknown id
 *                                            is answered with error code 410 (AppContext.FILE_OVERTIME).
 *                                            Each upload id also gets a thumbnail id <id>_1 (id_1,
 *                                            uploadurl_1) for a picture's thumbnail.
 *   - microtalk (to localhost)               voice messages: the same upload/download on the same
 *                                            file store.
 *                                            The files themselves go over a small HTTP server (JDK
 *                                            com.sun.net.httpserver): POST /upload/<id> (multipart,
 *                                            UploadUtil.uploadToServer; the upload address handed
 *                                            out is /upload/, the app appends the id), GET /download/<id>.
 * Both answer from the messages the stand-in routes (each kept with its time) and the ones a run
 * seeds. Users and the other data the IQs answer with are supplied by the run (addUser, addRecentMessage,
 * addMember). For STARTTLS a self-signed localhost key is made with the JDK's keytool at start.
 * The group service group.localhost and the staff info query (organization:staff:info:query) are in
 * GroupService; NumericReferenceFilter lets Vysper read the app's numeric character references
 * (groups().addStaff supplies the staff).
 * Start alone: see the README (mvn exec:java, main class server.ChatServerStub).
 */
package server;

import org.apache.mina.core.service.IoService;
import org.apache.vysper.mina.TCPEndpoint;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.delivery.StanzaRelay;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.failure.DeliveryException;
import org.apache.vysper.xmpp.delivery.failure.DeliveryFailureStrategy;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.core.base.handler.XMPPCoreStanzaHandler;
import org.apache.vysper.xmpp.modules.core.bind.handler.BindIQHandler;
import org.apache.vysper.xmpp.protocol.AbstractStanzaHandlerLookup;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;
import org.apache.vysper.xmpp.uuid.UUIDGenerator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.vysper.xmpp.protocol.StanzaProcessor;
import org.apache.vysper.xmpp.server.components.Component;
import org.apache.vysper.xmpp.server.components.ComponentStanzaProcessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatServerStub {

    public static final String DOMAIN = "localhost";
    public static final String NS_RECENTLY = "recently:msg:query";
    public static final String NS_HISTORY = "history:msg:query";
    public static final String NS_OFFICE = "jabber:iq:rentedex:office-auto";
    public static final String NS_GETJID = "organization:staff:getjid:query";
    public static final String NS_FILETRANS = "filetrans";
    public static final String NS_MICROTALK = "microtalk";
    public static final String NS_BIND = "urn:ietf:params:xml:ns:xmpp-bind";
    /** error code for a file that is gone (AppContext.FILE_OVERTIME) */
    public static final String FILE_OVERTIME = "410";

    private final int port;
    private final XMPPServer server;
    private final AccountManagement accounts;
    // the routed and seeded messages, oldest first
    private final List<RecentMessage> messages = new ArrayList<RecentMessage>();
    private long lastStamp;
    private final TCPEndpoint endpoint;
    private final GroupService groups = new GroupService();
    // member id -> bare JID
    private final Map<String, String> members = Collections.synchronizedMap(new HashMap<String, String>());
    // file id -> uploaded bytes (null until uploaded)
    private final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private final AtomicInteger nextFileId = new AtomicInteger(1);
    private HttpServer http;

    /** A kept message: one row of the recent-conversation list or of a conversation's history. */
    public static class RecentMessage {
        public String id;
        public String from;
        public String to;
        public String timestamp;
        public String type;
        public String name;
        public String toname;
        public String body;
        public String count;
        /** the message's other child elements (image, filetrans, vcard ...), copied into its rows */
        public List<XMLElement> payload = new ArrayList<XMLElement>();
    }

    /**
     * @param port TCP port; 0 picks a free one
     */
    public ChatServerStub(int port) throws IOException {
        this.port = port == 0 ? freePort() : port;
        MemoryStorageProviderRegistry registry = new MemoryStorageProviderRegistry();
        accounts = (AccountManagement) registry.retrieve(AccountManagement.class);
        server = new XMPPServer(DOMAIN);
        server.setStorageProviderRegistry(registry);
        endpoint = new TCPEndpoint();
        endpoint.setPort(this.port);
        server.addEndpoint(endpoint);
        server.setTLSCertificateInfo(makeKeystore(), KEYSTORE_PASSWORD);
    }

    private static final String KEYSTORE_PASSWORD = "chatstub";

    /** A self-signed key for CN=localhost, made with the JDK's keytool in a temp file. */
    private static File makeKeystore() throws IOException {
        File dir = Files.createTempDirectory("chat-stub").toFile();
        File keystore = new File(dir, "chat-stub.jks");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getAbsolutePath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "chatstub", "-keyalg", "RSA",
                "-keysize", "2048", "-keystore", keystore.getAbsolutePath(), "-storetype", "JKS",
                "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD, "-dname", "CN=" + DOMAIN,
                "-validity", "3650").redirectErrorStream(true).start();
        try {
            if (process.waitFor() != 0 || !keystore.exists()) {
                throw new IOException("keytool failed");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        keystore.deleteOnExit();
        dir.deleteOnExit();
        return keystore;
    }

    public void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress(DOMAIN, 0), 0);
        http.createContext("/upload/", new UploadHandler());
        http.createContext("/download/", new DownloadHandler());
        http.start();
        server.start();
        // the endpoint builds its filter chain in start() and keeps it only in its acceptor
        Field acceptor = TCPEndpoint.class.getDeclaredField("acceptor");
        acceptor.setAccessible(true);
        ((IoService) acceptor.get(endpoint)).getFilterChain().addFirst("numericReferences", new NumericReferenceFilter());
        // STARTTLS stays on offer but is not required
        server.getServerRuntimeContext().getServerFeatures().setStartTLSRequired(false);
        server.addModule(new AppIQModule());
        server.addModule(new FileTransModule());
        server.addModule(groups);
        bindAskedResources((DefaultServerRuntimeContext) server.getServerRuntimeContext());
        // every stanza delivered on this server passes the internal relay: messages are kept there
        StanzaRelayBroker broker = (StanzaRelayBroker) server.getServerRuntimeContext().getStanzaRelay();
        Field internalField = StanzaRelayBroker.class.getDeclaredField("internalRelay");
        internalField.setAccessible(true);
        final StanzaRelay delivering = (StanzaRelay) internalField.get(broker);
        broker.setInternalRelay(new StanzaRelay() {
            @Override
            public void relay(Entity receiver, Stanza stanza, DeliveryFailureStrategy failure) throws DeliveryException {
                keep(receiver, stanza);
                delivering.relay(receiver, stanza, failure);
            }
        });
    }

    // the resource of the bind request being handled on this thread
    private static final ThreadLocal<String> askedResource = new ThreadLocal<String>();

    /**
     * Vysper names a bound resource by its registry's id generator and has no way to pass the asked
     * one, so the bind handler put first keeps the asked resource for the generator, which hands it
     * out when no session holds it.
     */
    private static void bindAskedResources(DefaultServerRuntimeContext context) throws Exception {
        final ResourceRegistry registry = context.getResourceRegistry();
        Field generatorField = ResourceRegistry.class.getDeclaredField("resourceIdGenerator");
        generatorField.setAccessible(true);
        final UUIDGenerator random = (UUIDGenerator) generatorField.get(registry);
        generatorField.set(registry, new UUIDGenerator() {
            @Override
            public String create() {
                String asked = askedResource.get();
                if (asked != null && asked.length() > 0 && registry.getSessionContext(asked) == null) {
                    return asked;
                }
                return random.create();
            }
        });
        Field lookupField = DefaultServerRuntimeContext.class.getDeclaredField("stanzaHandlerLookup");
        lookupField.setAccessible(true);
        Field dictionariesField = AbstractStanzaHandlerLookup.class.getDeclaredField("namespaceDictionaries");
        dictionariesField.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<HandlerDictionary> dictionaries = (List<HandlerDictionary>) dictionariesField.get(lookupField.get(context));
        dictionaries.add(0, new NamespaceHandlerDictionary(NS_BIND, new BindIQHandler() {
            @Override
            protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
                askedResource.set(text(stanza.getFirstInnerElement(), "resource"));
                try {
                    return super.handleSet(stanza, context, session);
                } finally {
                    askedResource.remove();
                }
            }
        }));
    }

    /**
     * Stops the server. Vysper's endpoint waits for open client sessions to end, so the stop runs
     * on its own thread and is given up to 3 seconds.
     */
    public void stop() {
        Thread stopper = new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }, "chat-stub-stop");
        stopper.setDaemon(true);
        stopper.start();
        if (http != null) {
            http.stop(0);
        }
        try {
            stopper.join(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int getPort() {
        return port;
    }

    /** An account "username@localhost" with this password. */
    public void addUser(String username, String password) throws Exception {
        accounts.addUser(EntityImpl.parse(username + "@" + DOMAIN), password);
    }

    /**
     * A message seeded as if routed earlier (owner, a bare JID, is one of its sides): it shows in the
     * recent lists and histories of both sides.
     */
    public void addRecentMessage(String owner, RecentMessage message) {
        synchronized (messages) {
            messages.add(message);
            Collections.sort(messages, new java.util.Comparator<RecentMessage>() {
                @Override
                public int compare(RecentMessage a, RecentMessage b) {
                    return a.timestamp.compareTo(b.timestamp);
                }
            });
        }
    }

    /** Keeps a routed message with its body (once, by sender and id), stamped with the time it passed. */
    private void keep(Entity receiver, Stanza stanza) {
        if (!"message".equals(stanza.getName()) || "error".equals(stanza.getAttributeValue("type"))
                || stanza.getFrom() == null || stanza.getInnerElementsNamed("body").isEmpty()) {
            return;
        }
        RecentMessage message = new RecentMessage();
        message.id = stanza.getAttributeValue("id");
        message.from = stanza.getFrom().getFullQualifiedName();
        message.to = receiver.getFullQualifiedName();
        message.type = stanza.getAttributeValue("type") == null ? "chat" : stanza.getAttributeValue("type");
        message.body = text(stanza, "body");
        for (XMLElement child : stanza.getInnerElements()) {
            if (!"body".equals(child.getName())) {
                message.payload.add(child);
            }
        }
        message.name = text(stanza, "name").length() > 0 ? text(stanza, "name") : stanza.getFrom().getNode();
        message.toname = text(stanza, "toname").length() > 0 ? text(stanza, "toname") : receiver.getNode();
        synchronized (messages) {
            for (RecentMessage kept : messages) {
                if (message.id != null && message.id.equals(kept.id) && bare(message.from).equals(bare(kept.from))) {
                    return;
                }
            }
            lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            message.timestamp = format.format(new java.util.Date(lastStamp));
            messages.add(message);
        }
    }

    private static String bare(String jid) {
        return jid == null ? "" : jid.split("/")[0];
    }

    /** The other side of a message for me (a bare JID), or null when the message is not mine. */
    private static String partner(RecentMessage message, String me) {
        if (bare(message.from).equals(me)) {
            return bare(message.to);
        }
        return bare(message.to).equals(me) ? bare(message.from) : null;
    }

    /** The group service group.localhost (GroupService) with its staff directory. */
    public GroupService groups() {
        return groups;
    }

    /** A staff member: member id and bare JID. */
    public void addMember(String memberId, String jid) {
        members.put(memberId, jid);
    }

    private static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    private static String text(XMLElement element, String name) {
        try {
            XMLElement child = element.getSingleInnerElementsNamed(name);
            return child == null || child.getInnerText() == null ? "" : child.getInnerText().getText();
        } catch (Exception e) {
            return "";
        }
    }

    private static void element(StanzaBuilder builder, String ns, String name, String text) {
        builder.startInnerElement(name, ns);
        if (text != null) {
            builder.addText(text);
        }
        builder.endInnerElement();
    }

    /** &lt;totalnum&gt; and &lt;messages&gt; with one &lt;message&gt; per row, as DomXMLReader reads them. */
    private static void messageRows(StanzaBuilder builder, String ns, int total, List<RecentMessage> rows) {
        element(builder, ns, "totalnum", String.valueOf(total));
        builder.startInnerElement("messages", ns);
        for (RecentMessage row : rows) {
            builder.startInnerElement("message", ns)
                    .addAttribute("from", row.from)
                    .addAttribute("to", row.to)
                    .addAttribute("timestamp", row.timestamp)
                    .addAttribute("type", row.type);
            element(builder, ns, "name", row.name);
            element(builder, ns, "toname", row.toname);
            element(builder, ns, "body", row.body);
            element(builder, ns, "count", row.count);
            for (XMLElement child : row.payload) {
                builder.addPreparedElement(child);
            }
            builder.endInnerElement();
        }
        builder.endInnerElement();
    }

    private static int count(XMLElement query) {
        try {
            return Integer.parseInt(text(query, "count"));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    private class AppIQModule extends DefaultModule {
        @Override
        public String getName() {
            return "app IQs";
        }

        @Override
        public String getVersion() {
            return "1";
        }

        @Override
        protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
            dictionary.add(new NamespaceHandlerDictionary(NS_RECENTLY, new RecentlyHandler()));
            dictionary.add(new NamespaceHandlerDictionary(NS_HISTORY, new HistoryHandler()));
            dictionary.add(new NamespaceHandlerDictionary(NS_OFFICE, new OfficeHandler()));
            dictionary.add(new NamespaceHandlerDictionary(NS_FILETRANS, new FileTransHandler(NS_FILETRANS)));
            dictionary.add(new NamespaceHandlerDictionary(NS_MICROTALK, new FileTransHandler(NS_MICROTALK)));
        }
    }

    /** The filetrans.localhost component: the same filetrans handler. */
    private class FileTransModule extends DefaultModule implements Component {
        private ComponentStanzaProcessor processor;

        @Override
        public String getName() {
            return "filetrans";
        }

        @Override
        public String getVersion() {
            return "1";
        }

        @Override
        public void initialize(ServerRuntimeContext context) {
            super.initialize(context);
            processor = new ComponentStanzaProcessor(context);
            processor.addHandler(new FileTransHandler(NS_FILETRANS));
        }

        @Override
        public String getSubdomain() {
            return NS_FILETRANS;
        }

        @Override
        public StanzaProcessor getStanzaProcessor() {
            return processor;
        }
    }

    private String httpBase() {
        return "http://" + DOMAIN + ":" + http.getAddress().getPort();
    }

    /**
     * filetrans and microtalk: type get_upload_url gives a new id, its thumbnail id and the upload
     * address; type get_download_url gives the download address of an uploaded id (error 410 when
     * there is none); no type (the "can I send" check) is answered with an empty result.
     */
    private class FileTransHandler extends DefaultIQHandler {
        private final String ns;

        FileTransHandler(String ns) {
            this.ns = ns;
        }

        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, ns);
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
            Entity asker = XMPPCoreStanzaHandler.extractUniqueSenderJID(stanza, session);
            Entity me = stanza.getTo();
            XMLElement query = stanza.getFirstInnerElement();
            String type = query.getAttributeValue("type");
            StanzaBuilder builder = StanzaBuilder.createIQStanza(me, asker, IQStanzaType.RESULT, stanza.getID());
            builder.startInnerElement("query", ns);
            if ("get_upload_url".equals(type) || "get_picture_upload_url".equals(type)) {
                String id = String.valueOf(nextFileId.getAndIncrement());
                files.put(id, null);
                files.put(id + "_1", null);
                filetransElement(builder, ns, "id", id);
                filetransElement(builder, ns, "uploadurl", httpBase() + "/upload/");
                filetransElement(builder, ns, "id_1", id + "_1");
                filetransElement(builder, ns, "uploadurl_1", httpBase() + "/upload/");
                filetransElement(builder, ns, "name", text(query, "name"));
                filetransElement(builder, ns, "size", text(query, "size"));
                filetransElement(builder, ns, "date", text(query, "date"));
            } else if ("get_download_url".equals(type) || "get_picture_download_url".equals(type)) {
                String id = text(query, "id");
                if (files.get(id) == null) {
                    StanzaBuilder error = StanzaBuilder.createIQStanza(me, asker, IQStanzaType.ERROR, stanza.getID());
                    error.startInnerElement("query", ns).endInnerElement();
                    error.startInnerElement("error", "jabber:client").addAttribute("code", FILE_OVERTIME)
                            .addAttribute("type", "cancel").endInnerElement();
                    return error.build();
                }
                filetransElement(builder, ns, "id", id);
                filetransElement(builder, ns, "downloadurl", httpBase() + "/download/" + id);
            }
            builder.endInnerElement();
            return builder.build();
        }
    }

    private static void filetransElement(StanzaBuilder builder, String ns, String name, String text) {
        builder.startInnerElement(name, ns).addText(text == null ? "" : text).endInnerElement();
    }

    /** POST /upload/<id>: keeps the first file part of the multipart body under the id. */
    private class UploadHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String id = exchange.getRequestURI().getPath().substring("/upload/".length());
            byte[] body = readAll(exchange.getRequestBody());
            byte[] data = null;
            if ("POST".equals(exchange.getRequestMethod()) && files.containsKey(id)) {
                data = firstPart(body, exchange.getRequestHeaders().getFirst("Content-Type"));
            }
            if (data == null) {
                send(exchange, 400, "error".getBytes("UTF-8"));
                return;
            }
            files.put(id, data);
            send(exchange, 200, id.getBytes("UTF-8"));
        }
    }

    /** GET /download/<id>: the uploaded bytes. */
    private class DownloadHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            byte[] data = files.get(exchange.getRequestURI().getPath().substring("/download/".length()));
            if (data == null) {
                send(exchange, 404, new byte[0]);
            } else {
                send(exchange, 200, data);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The content of the first part of a multipart/form-data body, or null. */
    private static byte[] firstPart(byte[] body, String contentType) throws IOException {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] start = ("--" + boundary).getBytes("ISO-8859-1");
        int partStart = indexOf(body, start, 0);
        if (partStart < 0) {
            return null;
        }
        int dataStart = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), partStart);
        int dataEnd = indexOf(body, ("\r\n--" + boundary).getBytes("ISO-8859-1"), dataStart + 4);
        if (dataStart < 0 || dataEnd < 0) {
            return null;
        }
        byte[] data = new byte[dataEnd - dataStart - 4];
        System.arraycopy(body, dataStart + 4, data, 0, data.length);
        return data;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * recently:msg:query: the asker's conversations (the newest message with each partner) newest first,
     * at most &lt;count&gt; of them, older than &lt;end_time&gt; when one is given; &lt;totalnum&gt; counts all.
     */
    private class RecentlyHandler extends DefaultIQHandler {
        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, NS_RECENTLY);
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
            Entity asker = XMPPCoreStanzaHandler.extractUniqueSenderJID(stanza, session);
            XMLElement query = stanza.getFirstInnerElement();
            int count = count(query);
            String endTime = text(query, "end_time");
            String me = asker.getBareJID().getFullQualifiedName();
            List<String> partners = new ArrayList<String>();
            List<RecentMessage> rows = new ArrayList<RecentMessage>();
            synchronized (messages) {
                for (int i = messages.size() - 1; i >= 0; i--) {
                    RecentMessage row = messages.get(i);
                    String partner = partner(row, me);
                    if (partner == null || partners.contains(partner)) {
                        continue;
                    }
                    partners.add(partner);
                    if (rows.size() < count && (endTime.length() == 0 || row.timestamp.compareTo(endTime) < 0)) {
                        rows.add(row);
                    }
                }
            }
            StanzaBuilder builder = StanzaBuilder.createIQStanza(null, asker, IQStanzaType.RESULT, stanza.getID());
            builder.startInnerElement("query", NS_RECENTLY);
            messageRows(builder, NS_RECENTLY, partners.size(), rows);
            builder.endInnerElement();
            return builder.build();
        }
    }

    /**
     * history:msg:query: the asker's messages with &lt;jid&gt;, the &lt;count&gt; newest older than
     * &lt;end_time&gt; (when given), oldest first; &lt;totalnum&gt; counts the whole conversation.
     */
    private class HistoryHandler extends DefaultIQHandler {
        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, NS_HISTORY);
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
            Entity asker = XMPPCoreStanzaHandler.extractUniqueSenderJID(stanza, session);
            XMLElement query = stanza.getFirstInnerElement();
            int count = count(query);
            String endTime = text(query, "end_time");
            String with = bare(text(query, "jid"));
            String me = asker.getBareJID().getFullQualifiedName();
            int total = 0;
            List<RecentMessage> rows = new ArrayList<RecentMessage>();
            synchronized (messages) {
                for (int i = messages.size() - 1; i >= 0; i--) {
                    RecentMessage row = messages.get(i);
                    if (!with.equals(partner(row, me))) {
                        continue;
                    }
                    total++;
                    if (rows.size() < count && (endTime.length() == 0 || row.timestamp.compareTo(endTime) < 0)) {
                        rows.add(0, row);
                    }
                }
            }
            StanzaBuilder builder = StanzaBuilder.createIQStanza(null, asker, IQStanzaType.RESULT, stanza.getID());
            builder.startInnerElement("query", NS_HISTORY);
            messageRows(builder, NS_HISTORY, total, rows);
            builder.endInnerElement();
            return builder.build();
        }
    }

    /**
     * jabber:iq:rentedex:office-auto with organization:staff:getjid:query: the JIDs of the asked member ids.
     */
    private class OfficeHandler extends DefaultIQHandler {
        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, NS_OFFICE);
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
            Entity asker = XMPPCoreStanzaHandler.extractUniqueSenderJID(stanza, session);
            StanzaBuilder builder = StanzaBuilder.createIQStanza(null, asker, IQStanzaType.RESULT, stanza.getID());
            builder.startInnerElement("query", NS_OFFICE);
            XMLElement info = stanza.getFirstInnerElement().getInnerElementsNamed("organization", GroupService.NS_STAFF_INFO).isEmpty()
                    ? null : stanza.getFirstInnerElement().getInnerElementsNamed("organization", GroupService.NS_STAFF_INFO).get(0);
            if (info != null) {
                groups.staffInfo(info, builder);
                return builder.endInnerElement().build();
            }
            builder.startInnerElement("organization", NS_GETJID);
            builder.startInnerElement("jids", NS_GETJID);
            try {
                XMLElement organization = stanza.getFirstInnerElement().getSingleInnerElementsNamed("organization");
                XMLElement ids = organization.getSingleInnerElementsNamed("memberids");
                for (XMLElement id : ids.getInnerElementsNamed("memberid")) {
                    String memberId = id.getInnerText() == null ? "" : id.getInnerText().getText();
                    String jid = members.get(memberId);
                    if (jid != null) {
                        builder.startInnerElement("jid", NS_GETJID).addAttribute("memberid", memberId).addText(jid).endInnerElement();
                    }
                }
            } catch (Exception e) {
                // a request without member ids gets an empty list
            }
            builder.endInnerElement();
            builder.endInnerElement();
            builder.endInnerElement();
            return builder.build();
        }
    }

    /** Starts the stand-in alone: port (default 5222), then user/password pairs. */
    public static void main(String[] args) throws Exception {
        ChatServerStub stub = new ChatServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 5222);
        for (int i = 1; i + 1 < args.length; i += 2) {
            stub.addUser(args[i], args[i + 1]);
        }
        stub.start();
        System.out.println("chat server stand-in on " + DOMAIN + ":" + stub.getPort());
    }
}
