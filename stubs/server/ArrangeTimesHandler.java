/*
 * Part of the server stand-in (see ServerStub):
 * POST /<context>/rest/events/arrangetimes {"startTime":ms,"endTime":ms,"from":"robot"}.
 * Data: events/arrangements.json, an array of {"id","title","type","typeName","beginDate","endDate",
 * "createUserName"} (times as ms or yyyy-MM-dd HH:mm). Answers {"success":true,"datas":[...]}: the
 * arrangements that overlap the window, and the collaboration/edoc to-dos whose deadline (endDate) has
 * passed by the window's end (overdue).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class ArrangeTimesHandler implements HttpHandler {
    private final ServerStub server;

    public ArrangeTimesHandler(ServerStub server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JsonObject asked = SpeechData.body(ServerStub.readBody(ex));
        long start = SpeechData.millis(SpeechData.string(asked, "startTime"));
        long end = SpeechData.millis(SpeechData.string(asked, "endTime"));
        JsonObject reply = new JsonObject();
        if (start < 0 || end < start) {
            reply.addProperty("success", false);
            reply.addProperty("message", "时间范围错误");
            ServerStub.sendJson(ex, 200, reply.toString());
            return;
        }
        JsonArray datas = new JsonArray();
        for (JsonElement e : SpeechData.array(server, "events/arrangements.json")) {
            JsonObject item = e.getAsJsonObject();
            String type = SpeechData.string(item, "type");
            long begin = SpeechData.millis(SpeechData.string(item, "beginDate"));
            long finish = SpeechData.millis(SpeechData.string(item, "endDate"));
            boolean todo = type.equals("collaboration") || type.equals("edoc");
            boolean take = todo ? finish >= 0 && finish <= end : begin >= 0 && begin <= end && (finish < 0 ? begin : finish) >= start;
            if (take) {
                datas.add(item);
            }
        }
        reply.addProperty("success", true);
        reply.add("datas", datas);
        ServerStub.sendJson(ex, 200, reply.toString());
    }
}
