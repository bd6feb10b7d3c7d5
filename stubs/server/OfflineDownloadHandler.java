/*
 * Part of the server stand-in (see ServerStub):
 * /<context>/m3/offlineDownload.do?file=<name> (the app POSTs it) answers a zip holding the one
 * entry <name>.txt, the data folder's contacts/<name>.txt; 404 for an unknown name.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class OfflineDownloadHandler implements HttpHandler {
    private final ServerStub server;

    public OfflineDownloadHandler(ServerStub server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        ServerStub.readBody(ex);
        String name = ServerStub.query(ex, "file");
        File f = name == null ? null : server.dataFile("contacts/" + name + ".txt");
        if (f == null || !name.matches("[A-Za-z0-9_]+") || !f.isFile()) {
            ServerStub.sendJson(ex, 404, "{\"code\":404,\"message\":\"文件不存在\"}");
            return;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bos);
        zip.putNextEntry(new ZipEntry(name + ".txt"));
        zip.write(ServerStub.readAll(new FileInputStream(f)));
        zip.closeEntry();
        zip.close();
        ServerStub.send(ex, 200, "application/zip", bos.toByteArray());
    }
}
