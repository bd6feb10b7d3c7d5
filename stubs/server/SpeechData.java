/*
 * Part of the server stand-in (see ServerStub): shared helpers of the speech assistant's handlers
 * (reading a data file as a JSON array, times, paging, text filters); the contacts' account settings
 * read their data file through it too.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;

final class SpeechData {
    private SpeechData() {
    }

    /** The data file's JSON array, or an empty array when the run supplied none. */
    static JsonArray array(ServerStub server, String relPath) throws IOException {
        File f = server.dataFile(relPath);
        if (!f.isFile()) {
            return new JsonArray();
        }
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    static JsonObject body(String text) {
        JsonElement e = JsonParser.parseString(text == null || text.trim().isEmpty() ? "{}" : text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int integer(JsonObject o, String key, int def) {
        try {
            return Integer.parseInt(string(o, key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Milliseconds of a time written as milliseconds or yyyy-MM-dd HH:mm[:ss]; -1 if unreadable. */
    static long millis(String time) {
        String t = time == null ? "" : time.trim();
        if (t.matches("-?\\d+")) {
            return Long.parseLong(t);
        }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern);
                f.setLenient(false);
                return f.parse(t).getTime();
            } catch (ParseException e) {
                // next pattern
            }
        }
        return -1;
    }

    /** Page pageNo (from 1) of pageSize items. */
    static JsonArray page(JsonArray all, int pageNo, int pageSize) {
        JsonArray out = new JsonArray();
        int from = Math.max(0, (pageNo - 1) * pageSize);
        for (int i = from; i < all.size() && i < from + pageSize; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /**
     * Answers one page of what was found (the request's pageNo and pageSize, 1 and 20 when it names none)
     * as {countKey: "n", listKey: [the page]}, n counting everything found.
     */
    static void sendPage(HttpExchange ex, JsonObject asked, JsonArray found, String countKey, String listKey) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty(countKey, String.valueOf(found.size()));
        reply.add(listKey, page(found, integer(asked, "pageNo", 1), integer(asked, "pageSize", 20)));
        ServerStub.sendJson(ex, 200, reply.toString());
    }

    /** A copy of the item holding every listed key; keys the data leaves out are sent as "". */
    static JsonObject withKeys(JsonObject item, String... keys) {
        JsonObject out = item.deepCopy();
        for (String key : keys) {
            if (!out.has(key) || out.get(key).isJsonNull()) {
                out.addProperty(key, "");
            }
        }
        return out;
    }
}
