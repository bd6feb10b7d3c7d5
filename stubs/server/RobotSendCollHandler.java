/*
 * Part of the server stand-in (see ServerStub):
 * POST /<context>/rest/coll/sendByRobot, the form the speech assistant's "发起协同" scene submits
 * ({"subject":..,"members":"Member|id,...","content":..,...}). A form with a subject and at least one
 * member is sent: it is appended as one JSON line to coll/sent.jsonl in the data folder and the answer is
 * {"success":true}; otherwise {"success":false,"message":..}.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class RobotSendCollHandler implements HttpHandler {
    private final ServerStub server;

    public RobotSendCollHandler(ServerStub server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JsonObject form = SpeechData.body(ServerStub.readBody(ex));
        JsonObject reply = new JsonObject();
        String subject = SpeechData.string(form, "subject").trim();
        String members = SpeechData.string(form, "members").trim();
        if (subject.isEmpty() || !members.startsWith("Member|")) {
            reply.addProperty("success", false);
            reply.addProperty("message", subject.isEmpty() ? "标题不能为空" : "没有选择人员");
        } else {
            File sent = server.dataFile("coll/sent.jsonl");
            sent.getParentFile().mkdirs();
            synchronized (RobotSendCollHandler.class) {
                OutputStream os = new FileOutputStream(sent, true);
                try {
                    os.write((form.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                } finally {
                    os.close();
                }
            }
            reply.addProperty("success", true);
        }
        ServerStub.sendJson(ex, 200, reply.toString());
    }
}
