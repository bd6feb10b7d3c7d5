/*
 * Part of the server stand-in (see ServerStub), as the update server:
 * GET /validateversion?clienttype=androidphone&clientversion=<v>&serverversion=<v>.
 * Compares the client's version with shell.json: below minversion gives msgcode 3 (must update),
 * below lastversion 4 (may update), else 0; downloadurl goes out hex-encoded AES, as the app
 * decrypts it.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class ValidateVersionHandler implements HttpHandler {
    private final ServerStub server;

    public ValidateVersionHandler(ServerStub server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String clientVersion = ServerStub.query(ex, "clientversion");
        if (clientVersion == null) {
            clientVersion = "";
        }
        ShellInfo shell = ShellInfo.read(server);
        int msgcode = 0;
        if (shell.minversion != null && ServerStub.compareVersions(clientVersion, shell.minversion) < 0) {
            msgcode = 3;
        } else if (shell.lastversion != null && ServerStub.compareVersions(clientVersion, shell.lastversion) < 0) {
            msgcode = 4;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("msgcode", msgcode);
        reply.addProperty("lastversion", shell.lastversion == null ? clientVersion : shell.lastversion);
        reply.addProperty("downloadurl", ShellCipher.encryptToHex(shell.downloadurl, shell.aeskey));
        ServerStub.sendJson(ex, 200, reply.toString());
    }
}
