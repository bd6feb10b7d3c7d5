/*
 * Part of the server stand-in (see ServerStub): the web-app zips that the data folder's apps/
 * offers, each with its appId (from the zip's manifest.json) and the md5 of the zip file.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppZips {
    public final String appId;
    public final String bundleName;
    public final String version;
    public final String md5;
    public final File file;

    private AppZips(String appId, String bundleName, String version, String md5, File file) {
        this.appId = appId;
        this.bundleName = bundleName;
        this.version = version;
        this.md5 = md5;
        this.file = file;
    }

    public static List<AppZips> list(ServerStub server) throws IOException {
        List<AppZips> result = new ArrayList<AppZips>();
        File[] zips = server.dataFile("apps").listFiles();
        if (zips == null) {
            return result;
        }
        Arrays.sort(zips);
        for (File zip : zips) {
            if (!zip.getName().endsWith(".zip")) {
                continue;
            }
            JsonObject manifest = manifest(zip);
            if (manifest == null || !manifest.has("appId")) {
                continue;
            }
            result.add(new AppZips(manifest.get("appId").getAsString(), optString(manifest, "bundleName"),
                    optString(manifest, "version"), md5Hex(zip), zip));
        }
        return result;
    }

    public static AppZips find(ServerStub server, String appId) throws IOException {
        for (AppZips app : list(server)) {
            if (app.appId.equals(appId)) {
                return app;
            }
        }
        return null;
    }

    private static String optString(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static JsonObject manifest(File zip) throws IOException {
        ZipFile zf = new ZipFile(zip);
        try {
            ZipEntry entry = zf.getEntry("manifest.json");
            if (entry == null) {
                return null;
            }
            byte[] bytes = ServerStub.readAll(zf.getInputStream(entry));
            return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            zf.close();
        }
    }

    public static String md5Hex(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream is = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                is.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
