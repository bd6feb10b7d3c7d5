/*
 * Returns a stream over one text entry of a zip file, the entry named after the given base name
 * plus ".txt", compared without regard to case. A ZipInputStream pass finds that entry and notes
 * whether a "__MACOSX/" entry exists. The data is then read through a ZipFile opened on the same
 * file, which stays open behind the returned stream. Returns null when no such entry exists or its
 * size is not positive.
 */
package com.rentedex.cmp.plugins.offlinecontacts.utiles;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnZipUtile {
    public static InputStream unZipToStream(File file, String fileName) throws Exception {
        FileInputStream fileIns = new FileInputStream(file);
        if (fileIns != null) {
            InputStream isBuf = new BufferedInputStream(fileIns);
            if (isBuf != null) {
                ZipInputStream inZip = new ZipInputStream(isBuf);
                if (inZip != null) {
                    ZipEntry zipEntry = null;
                    // last non-directory entry named "<fileName>.txt" (case-insensitive)
                    ZipEntry manifestEntry = null;
                    // Set only by an entry named exactly "__MACOSX/".
                    boolean containMacSupport = false;
                    while ((zipEntry = inZip.getNextEntry()) != null) {
                        if ("__MACOSX/".equals(zipEntry.getName())) {
                            containMacSupport = true;
                        }
                        if (!zipEntry.isDirectory()) {
                            if ((fileName + ".txt").toUpperCase().equals(
                                    zipEntry.getName().toUpperCase())) {
                                manifestEntry = zipEntry;
                            }
                        }
                    }
                    // Entries read through ZipInputStream can report size -1 when the size is
                    // stored after the data; with a __MACOSX/ entry present the size is forced to
                    // 1 so the check below passes, otherwise such an entry gives null.
                    if (containMacSupport && manifestEntry != null) {
                        manifestEntry.setSize(1);
                    }
                    if (inZip != null) {
                        inZip.close();
                    }
                    if (manifestEntry != null && manifestEntry.getSize() > 0) {
                        ZipFile targFile = new ZipFile(file);
                        return targFile.getInputStream(manifestEntry);
                    }
                }
            }
        }
        return null;
    }
}
