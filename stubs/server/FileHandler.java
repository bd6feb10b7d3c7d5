/*
 * Part of the server stand-in (see ServerStub): any other path is served as a plain file from
 * the data folder (e.g. the start picture), 404 when there is none.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

public class FileHandler implements HttpHandler {
    private final ServerStub server;

    public FileHandler(ServerStub server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File root = server.getDataDir().getCanonicalFile();
        File file = new File(root, path).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
            ServerStub.sendJson(ex, 404, "{\"code\":404,\"message\":\"not found: " + path.replace("\"", "") + "\"}");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        ServerStub.sendFile(ex, file, type == null ? "application/octet-stream" : type);
    }
}
