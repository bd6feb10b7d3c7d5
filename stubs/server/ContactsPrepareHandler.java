/*
 * Part of the server stand-in (see ServerStub):
 * POST /<context>/rest/m3/contacts/offline/prepare {"aId":..,"sId":..,"<type>":"<m the app holds>",...}.
 * Offers every table file contacts/<T>.txt of the data folder (one JSON line per change:
 * {"type":"M","handle":"insert","entity":{...}}) whose md5 ("m") differs from the one the app
 * sent for that type; "clean" is true when the app sent no table versions (a first download).
 * Each file is offered ready ("await":"false") under its own name T.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class ContactsPrepareHandler implements HttpHandler {
    private final ServerStub server;

    public ContactsPrepareHandler(ServerStub server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String body = ServerStub.readBody(ex);
        JsonObject asked = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        boolean anyVersion = false;
        File[] files = server.dataFile("contacts").listFiles();
        JsonArray list = new JsonArray();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                String name = f.getName();
                if (!name.endsWith(".txt")) {
                    continue;
                }
                String type = name.substring(0, name.length() - 4);
                String key = type.toLowerCase();
                String m = AppZips.md5Hex(f);
                if (asked.has(key)) {
                    anyVersion = true;
                    if (m.equals(asked.get(key).getAsString())) {
                        continue;
                    }
                }
                list.add(tableEntry(type, m));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("clean", !anyVersion);
        reply.add("list", list);
        ServerStub.sendJson(ex, 200, reply.toString());
    }

    static JsonObject tableEntry(String type, String m) {
        JsonObject check = new JsonObject();
        check.addProperty("name", type);
        check.addProperty("await", "false");
        JsonArray checks = new JsonArray();
        checks.add(check);
        JsonObject entry = new JsonObject();
        entry.addProperty("type", type);
        entry.addProperty("m", m);
        entry.add("fileCheck", checks);
        return entry;
    }
}
