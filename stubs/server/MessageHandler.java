/*
 * Part of the server stand-in (see ServerStub): the message list of the native message tab.
 * The data folder's messages/classification.json holds the conversations, a list of
 * {"appId":..,"unreadCount":..,"latestMessage":{appId,appName,appType,content,createTime,...}}.
 *   GET  /api/message/classification          {"code":200,"data":[the list]} ([] without the file)
 *   POST /api/message/update/<appId>/<stamp>   marks that conversation read (unreadCount 0)
 *   POST /api/message/delete/<appId>/<stamp>   drops that conversation from the list
 * Update and delete write the list back and answer {"code":200}, or {"code":404} for an unknown appId.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MessageHandler implements HttpHandler {
    private final ServerStub server;

    public MessageHandler(ServerStub server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        ServerStub.readBody(ex);
        String[] parts = ex.getRequestURI().getPath().split("/");
        // "", "api", "message", <action>[, <appId>, <stamp>]
        String action = parts.length > 3 ? parts[3] : "";
        synchronized (MessageHandler.class) {
            File f = server.dataFile("messages/classification.json");
            JsonArray list = f.isFile()
                    ? JsonParser.parseString(new String(ServerStub.readAll(new FileInputStream(f)), StandardCharsets.UTF_8)).getAsJsonArray()
                    : new JsonArray();
            if (action.equals("classification")) {
                JsonObject reply = new JsonObject();
                reply.addProperty("code", 200);
                reply.add("data", list);
                ServerStub.sendJson(ex, 200, reply.toString());
                return;
            }
            if ((action.equals("update") || action.equals("delete")) && parts.length > 4) {
                for (int i = 0; i < list.size(); i++) {
                    JsonObject item = list.get(i).getAsJsonObject();
                    if (parts[4].equals(item.get("appId").getAsString())) {
                        if (action.equals("update")) {
                            item.addProperty("unreadCount", 0);
                        } else {
                            list.remove(i);
                        }
                        Files.write(f.toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
                        ServerStub.sendJson(ex, 200, "{\"code\":200}");
                        return;
                    }
                }
            }
            ServerStub.sendJson(ex, 200, "{\"code\":404}");
        }
    }
}
