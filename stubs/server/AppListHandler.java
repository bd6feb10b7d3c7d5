/*
 * Part of the server stand-in (see ServerStub):
 * POST /<context>/rest/m3/appManager/getAppList/<shell version>/android, body [{"appId","md5"}...].
 * Compares the posted md5s with the zips in apps/ and lists every app the server has, with
 * isUpdate "1" where the client's copy is missing or differs; says whether the shell version is
 * below shell.json's minversion, and names this server as the update server.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AppListHandler implements HttpHandler {
    private final ServerStub server;

    public AppListHandler(ServerStub server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> clientMd5 = new HashMap<String, String>();
        String body = ServerStub.readBody(ex).trim();
        if (body.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("appId") && o.has("md5")) {
                    clientMd5.put(o.get("appId").getAsString(), o.get("md5").getAsString());
                }
            }
        }
        JsonArray list = new JsonArray();
        for (AppZips app : AppZips.list(server)) {
            JsonObject item = new JsonObject();
            item.addProperty("appId", app.appId);
            item.addProperty("bundleName", app.bundleName);
            item.addProperty("version", app.version);
            item.addProperty("md5", app.md5);
            item.addProperty("isUpdate", app.md5.equalsIgnoreCase(clientMd5.get(app.appId)) ? "0" : "1");
            list.add(item);
        }
        // path: .../getAppList/<version>/android
        String[] parts = ex.getRequestURI().getPath().split("/");
        String shellVersion = parts.length >= 2 ? parts[parts.length - 2] : "";
        ShellInfo shell = ShellInfo.read(server);

        JsonObject updateServer = new JsonObject();
        updateServer.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host"));
        updateServer.addProperty("key", shell.key);
        updateServer.addProperty("transkey", shell.transkey);

        JsonObject data = new JsonObject();
        data.addProperty("mustUpdateShell", shell.minversion != null && ServerStub.compareVersions(shellVersion, shell.minversion) < 0);
        data.add("updateServer", updateServer);
        data.add("list", list);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.add("data", data);
        ServerStub.sendJson(ex, 200, reply.toString());
    }
}
