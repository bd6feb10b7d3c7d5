/*
 * Part of the server stand-in (see ServerStub): the shell (the Android app itself) versions that
 * the data folder's optional shell.json declares:
 * {"lastversion":"1.5.4","minversion":"1.0.0","downloadurl":"http://...","key":"","transkey":"","aeskey":""}.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ShellInfo {
    public String lastversion;
    public String minversion;
    public String downloadurl = "";
    public String key = "";
    public String transkey = "";
    /** the key the app's EncryptUtils.getAeskey() holds, to encode downloadurl with */
    public String aeskey = "";

    public static ShellInfo read(ServerStub server) throws IOException {
        ShellInfo info = new ShellInfo();
        File file = server.dataFile("shell.json");
        if (file.isFile()) {
            JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            info.lastversion = o.has("lastversion") ? o.get("lastversion").getAsString() : null;
            info.minversion = o.has("minversion") ? o.get("minversion").getAsString() : null;
            info.downloadurl = o.has("downloadurl") ? o.get("downloadurl").getAsString() : "";
            info.key = o.has("key") ? o.get("key").getAsString() : "";
            info.transkey = o.has("transkey") ? o.get("transkey").getAsString() : "";
            info.aeskey = o.has("aeskey") ? o.get("aeskey").getAsString() : "";
        }
        return info;
    }
}
