/*
 * Part of the server stand-in (see ServerStub):
 * GET /<context>/rest/m3/startPage/getCustom/androidphone. With an image in the data folder's
 * startpage/, answers a custom start page whose backgroundImage (a JSON string) gives the
 * image's path on this server; without one, {"default":true}.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class StartPageHandler implements HttpHandler {
    private final ServerStub server;

    public StartPageHandler(ServerStub server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        File[] files = server.dataFile("startpage").listFiles();
        JsonObject reply = new JsonObject();
        if (files == null || files.length == 0) {
            reply.addProperty("default", true);
        } else {
            Arrays.sort(files);
            JsonObject image = new JsonObject();
            image.addProperty("path", "/startpage/" + files[0].getName());
            reply.addProperty("default", false);
            reply.addProperty("backgroundImage", image.toString());
            reply.addProperty("showLogo", false);
            reply.addProperty("showAccountName", false);
            reply.addProperty("showKnowSay", false);
        }
        ServerStub.sendJson(ex, 200, reply.toString());
    }
}
