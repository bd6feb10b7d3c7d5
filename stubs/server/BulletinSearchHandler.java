/*
 * Part of the server stand-in (see ServerStub):
 * POST /<context>/rest/cmpBulletins/searchByRobot {"conditionValue":..,"pageSize":..,"pageNo":..}.
 * Data: bulletins/bulletins.json, an array of {"id","title","publishDeptName","publishDate"}.
 * Answers {"count":"n","list":[...]}: one page of the bulletins whose title contains conditionValue.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class BulletinSearchHandler implements HttpHandler {
    private final ServerStub server;

    public BulletinSearchHandler(ServerStub server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JsonObject asked = SpeechData.body(ServerStub.readBody(ex));
        String key = SpeechData.string(asked, "conditionValue").trim();
        JsonArray found = new JsonArray();
        for (JsonElement e : SpeechData.array(server, "bulletins/bulletins.json")) {
            JsonObject bulletin = e.getAsJsonObject();
            if (SpeechData.string(bulletin, "title").contains(key)) {
                found.add(SpeechData.withKeys(bulletin, "id", "title", "publishDeptName", "publishDate"));
            }
        }
        SpeechData.sendPage(ex, asked, found, "count", "list");
    }
}
