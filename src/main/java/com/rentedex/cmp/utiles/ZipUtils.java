/*
 * Extracts every entry of a zip file into a folder, reporting progress after each entry. Each
 * entry's path is resolved canonically and checked against the target folder before anything is
 * written, so a name that escapes the folder through .. aborts extraction with IOException.
 * Entries already written stay on disk when a later one fails.
 */
package com.rentedex.cmp.utiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压工具
 */
public class ZipUtils {

    /**
     * 解压进度回调：filename 为当前解压的条目，prograss 为“已解压数/总数”
     */
    public interface UnzipListener {
        /**
         * Called on the extracting thread after each entry is written. prograss is count/total,
         * e.g. "3/10" after the third of ten entries.
         */
        void onUnzipPogress(String filename, String prograss);
    }

    /**
     * 把压缩包解压到目录 folderPath（不存在时创建）
     */
    public static void unZipFiles(File zipFile, String folderPath, UnzipListener listener) throws IOException {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        ZipFile zf = new ZipFile(zipFile);
        try {
            // size counts every entry, directories included, so total equals the number of
            // callbacks when extraction completes.
            int total = zf.size();
            int count = 0;
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                count++;
                File target = new File(folder, entry.getName());
                String folderCanonical = folder.getCanonicalPath();
                String targetCanonical = target.getCanonicalPath();
                // Accepts the folder itself or any path under the folder plus a separator. The
                // separator stops a sibling such as out2 from passing as inside out.
                if (!targetCanonical.equals(folderCanonical)
                        && !targetCanonical.startsWith(folderCanonical + File.separator)) {
                    throw new IOException("Zip entry is outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parents are created because an entry can appear before its directory entry,
                    // or with no directory entry at all.
                    File parent = target.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    InputStream in = zf.getInputStream(entry);
                    try {
                        // An existing file at the target is overwritten.
                        OutputStream out = new FileOutputStream(target);
                        try {
                            IOUtility.copy(in, out);
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                }
                if (listener != null) {
                    listener.onUnzipPogress(entry.getName(), count + "/" + total);
                }
            }
        } finally {
            // Closed in finally so the zip is released on both success and failure.
            zf.close();
        }
    }
}
