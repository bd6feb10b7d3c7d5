/*
 * Part of the server stand-in (see ServerStub):
 * POST {docs archive list path} {"value":..,"pageNo":..,"pageSize":..}.
 * Data: docs/docs.json, an array of document-library entries ({"fr_id","fr_name","fr_type",
 * "fr_create_username","fr_create_time",...}). Answers {"total":"n","data":[...]}: one page of the
 * entries whose name contains value, each with every entry field (absent ones as "").
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class DocArchiveHandler implements HttpHandler {
    private static final String[] DOC_KEYS = {"fr_size", "source_id", "hasAtt", "fr_mine_type", "fr_create_time",
            "is_folder", "fr_type", "fr_create_username", "fr_id", "fr_name"};

    private final ServerStub server;

    public DocArchiveHandler(ServerStub server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JsonObject asked = SpeechData.body(ServerStub.readBody(ex));
        String key = SpeechData.string(asked, "value").trim();
        JsonArray found = new JsonArray();
        for (JsonElement e : SpeechData.array(server, "docs/docs.json")) {
            JsonObject doc = e.getAsJsonObject();
            if (SpeechData.string(doc, "fr_name").contains(key)) {
                found.add(SpeechData.withKeys(doc, DOC_KEYS));
            }
        }
        SpeechData.sendPage(ex, asked, found, "total", "data");
    }
}
