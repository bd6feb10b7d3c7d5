/*
 * Loads a module's manifest by reading the file named by C_sCMP_Key_ManifestName from the given
 * directory as UTF-8 text and parsing it with org.json.
 */
package com.rentedex.cmp.plugins.manifest;

import com.rentedex.cmp.utiles.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ManifestUtile {
    public static final String C_sCMP_Key_ManifestName = "manifest.json";

    public static JSONObject getManifest(String appPath) throws Exception{
        File fileManifest = new File(appPath, C_sCMP_Key_ManifestName);
        // A missing path and a path that is a directory both end here with FileNotFoundException,
        // before any read is attempted.
        if(!fileManifest.exists() || !fileManifest.isFile()){
            throw new FileNotFoundException("模块路径下未找到mainifest文件");
        }
        StringBuilder sManifest = FileUtils.readFile(fileManifest.getAbsolutePath(), "utf-8");
        JSONTokener jsonParser = new JSONTokener(sManifest.toString());
        // nextValue returns whatever JSON value comes first, so a manifest whose top level is an
        // array or a bare value fails this cast with ClassCastException.
        JSONObject manifest = (JSONObject) jsonParser.nextValue();
        return manifest;
    }
}
