/*
 * Part of the server stand-in (see ServerStub):
 * GET /api/mobile/app/download/<appId>?checkCode=<md5> streams that app's zip from apps/;
 * 404 when the server has no such app, or its zip no longer has the md5 asked for.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class AppDownloadHandler implements HttpHandler {
    private final ServerStub server;

    public AppDownloadHandler(ServerStub server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String appId = path.substring(path.lastIndexOf('/') + 1);
        String checkCode = ServerStub.query(ex, "checkCode");
        AppZips app = AppZips.find(server, appId);
        if (app == null || (checkCode != null && !checkCode.isEmpty() && !checkCode.equalsIgnoreCase(app.md5))) {
            ServerStub.sendJson(ex, 404, "{\"code\":404,\"message\":\"应用包不存在\"}");
            return;
        }
        ServerStub.sendFile(ex, app.file, "application/zip");
    }
}
