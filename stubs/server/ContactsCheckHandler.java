/*
 * Part of the server stand-in (see ServerStub):
 * POST /<context>/rest/m3/contacts/offline/check [{"type":..,"m":..,"fileCheck":[..]},...].
 * Answers the same tables with their files ready ("await":"false") and their current md5;
 * a table whose file contacts/<T>.txt is gone is left out.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;

public class ContactsCheckHandler implements HttpHandler {
    private final ServerStub server;

    public ContactsCheckHandler(ServerStub server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JsonArray asked = JsonParser.parseString(ServerStub.readBody(ex)).getAsJsonArray();
        JsonArray reply = new JsonArray();
        for (JsonElement e : asked) {
            String type = e.getAsJsonObject().get("type").getAsString();
            File f = server.dataFile("contacts/" + type + ".txt");
            if (type.matches("[A-Za-z]+") && f.isFile()) {
                reply.add(ContactsPrepareHandler.tableEntry(type, AppZips.md5Hex(f)));
            }
        }
        ServerStub.sendJson(ex, 200, reply.toString());
    }
}
