/*
 * Part of the server stand-in (see ServerStub):
 * POST /<context>/rest/m3/contacts/offline/accountSet {"<accountId>":"<md5 the app holds>"} (or {}).
 * Answers the data folder's contacts/accountSet.json, a list of
 * {"accountId":..,"accessable":..,"setting":{viewSetType,keyInfoSet,keyInfoType,viewScopeList,keyInfoList}},
 * each with "md5" of its setting and "change" 1 when that md5 differs from the one the app sent
 * for the account (0 when equal); [] without the file.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class AccountSetHandler implements HttpHandler {
    private final ServerStub server;

    public AccountSetHandler(ServerStub server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String body = ServerStub.readBody(ex);
        JsonObject asked = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        JsonArray reply = new JsonArray();
        for (JsonElement e : SpeechData.array(server, "contacts/accountSet.json")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            String accountId = item.get("accountId").getAsString();
            String md5 = md5(String.valueOf(item.get("setting")));
            item.addProperty("md5", md5);
            item.addProperty("change", asked.has(accountId) && md5.equals(asked.get(accountId).getAsString()) ? 0 : 1);
            reply.add(item);
        }
        ServerStub.sendJson(ex, 200, reply.toString());
    }

    private static String md5(String text) throws IOException {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
