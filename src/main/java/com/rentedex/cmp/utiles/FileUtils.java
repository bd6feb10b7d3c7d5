/*
 * Reads, writes, copies and deletes files by path, and looks up MIME types and storage state.
 * Reads use a charset chosen by the caller, while writes always use UTF-8. Streams are closed
 * through IOUtility.shutdownStream in finally blocks. Failures are handled differently per method:
 * readFile and writeFile rethrow I/O errors as RuntimeException, copyFile logs the error and
 * returns false, and deleteFile returns the result of File.delete.
 */
package com.rentedex.cmp.utiles;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.rentedex.uc.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLConnection;

/**
 * 文件读写、复制、删除工具
 */
public class FileUtils {

    /**
     * 按指定编码读出文件的全部内容；文件不存在时返回 null
     */
    public static StringBuilder readFile(String filePath, String charsetName) {
        File file = new File(filePath);
        // Returns null when the path is missing or is a directory. An empty file is a different
        // case and gives an empty builder.
        if (!file.isFile()) {
            return null;
        }
        StringBuilder content = new StringBuilder();
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), charsetName);
            char[] buffer = new char[4096];
            int n;
            // Reads in chunks of 4096 characters and appends only the n characters actually read
            // each time.
            while ((n = reader.read(buffer)) != -1) {
                content.append(buffer, 0, n);
            }
            return content;
        } catch (IOException e) {
            // Read errors are rethrown unchecked, including an unsupported charset name
            // (UnsupportedEncodingException is an IOException). Callers get an exception, not
            // null, in these cases.
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            IOUtility.shutdownStream(reader);
        }
    }

    /**
     * Overwrites any existing content.
     */
    public static boolean writeFile(String filePath, String content) {
        return writeFile(filePath, content, false);
    }

    /**
     * 写入文本（UTF-8），需要时创建上级目录；append 为 true 时追加到末尾
     */
    public static boolean writeFile(String filePath, String content, boolean append) {
        // Null content returns false without touching the file. An empty string still creates the
        // file, or truncates it when not appending.
        if (content == null) {
            return false;
        }
        Writer writer = null;
        try {
            File file = new File(filePath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // With append false, FileOutputStream truncates an existing file before anything is
            // written.
            writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            writer.write(content);
            return true;
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            IOUtility.shutdownStream(writer);
        }
    }

    /**
     * 复制文件，成功返回 true
     */
    public static boolean copyFile(String sourceFilePath, String destFilePath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dest = new File(destFilePath);
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = new FileInputStream(sourceFilePath);
            out = new FileOutputStream(dest);
            IOUtility.copy(in, out);
            return true;
        } catch (IOException e) {
            // The error is only logged, so the false return is the caller's only signal. A partly
            // written destination file may remain.
            LogUtils.e("copyFile: " + e.toString());
            return false;
        } finally {
            // Both streams are closed here, even when opening the output failed after the input
            // had been opened.
            IOUtility.shutdownStream(in);
            IOUtility.shutdownStream(out);
        }
    }

    /**
     * 删除文件或整个目录；路径不存在也算成功
     */
    public static boolean deleteFile(String path) {
        // Null or blank paths count as already deleted.
        if (path == null || path.trim().length() == 0) {
            return true;
        }
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }
        // Children are deleted depth-first so the folder is empty when its own delete runs. The
        // results of child deletes are not checked, and any child that remains makes the final
        // delete return false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File f : children) {
                deleteFile(f.getAbsolutePath());
            }
        }
        return file.delete();
    }

    /**
     * 按扩展名取 MIME 类型，未知时为 application/octet-stream
     */
    public static String getMimeType(String path) {
        String type = null;
        // The extension is lowercased before the MimeTypeMap lookup, so "JPG" and "jpg" give the
        // same type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension != null && extension.length() > 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        // When Android's table has no entry, the JDK's table of file names is tried before the
        // generic fallback.
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(path);
        }
        return type == null ? "application/octet-stream" : type;
    }

    /**
     * 外部存储是否可读写
     */
    public static boolean isExternalStorageReadableAndWritable() {
        // Only MEDIA_MOUNTED counts, so a read-only mount (MEDIA_MOUNTED_READ_ONLY) gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 应用文件目录（应用安装在这里）所在分区的可用空间（字节）
     */
    public static long FreeMemory() {
        // Usable space is what this app may actually write on that partition, and it can be less
        // than the free space.
        return AppContext.getInstance().getFilesDir().getUsableSpace();
    }
}
