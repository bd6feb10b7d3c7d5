/*
 * Part of the server stand-in (see ServerStub):
 * GET /<context>/rentedex/m3/coreController.do?method=checkVersion lists the preset packages that
 * apps/ holds (cmp.zip, m3_apps_commons.zip, m3_apps_login.zip) as [{"appName","md5"}...], md5 of
 * each zip file; 404 for another method.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;

public class CheckVersionHandler implements HttpHandler {
    private static final String[] PACKAGES = {"cmp", "m3_apps_commons", "m3_apps_login"};

    private final ServerStub server;

    public CheckVersionHandler(ServerStub server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!"checkVersion".equals(ServerStub.query(ex, "method"))) {
            ServerStub.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        JsonArray list = new JsonArray();
        for (String name : PACKAGES) {
            File zip = server.dataFile("apps/" + name + ".zip");
            if (zip.isFile()) {
                JsonObject item = new JsonObject();
                item.addProperty("appName", name);
                item.addProperty("md5", AppZips.md5Hex(zip));
                list.add(item);
            }
        }
        ServerStub.sendJson(ex, 200, list.toString());
    }
}
