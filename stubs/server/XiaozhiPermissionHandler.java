/*
 * Part of the server stand-in (see ServerStub):
 * GET /<context>/rest/m3/individual/xiaozhi/permission/{device uuid} and .../xiaozhi/bind/{device uuid}.
 * The speech assistant's licence server. A stand-in holds no licence, so it refuses every device
 * ({"code":-3003,...}); the assistant stays off.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class XiaozhiPermissionHandler implements HttpHandler {

    public XiaozhiPermissionHandler(ServerStub server) {
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", -3003);
        reply.addProperty("message", "当前设备没有专属小助手的使用权限");
        ServerStub.sendJson(ex, 200, reply.toString());
    }
}
