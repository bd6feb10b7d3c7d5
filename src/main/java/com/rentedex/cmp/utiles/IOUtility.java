/*
 * Stream helpers used by the other utilities. copy moves bytes in 8192-byte chunks and returns the
 * count, toString is built on copy, and shutdownStream closes a stream quietly.
 */
package com.rentedex.cmp.utiles;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流工具：复制、读成字符串、安静关闭。
 */
public class IOUtility {

    /**
     * Neither stream is closed here; the caller owns both.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        // Flushes once at the end so a buffered output holds every byte before the total is
        // returned.
        out.flush();
        return total;
    }

    /**
     * 以 UTF-8 读出流的全部内容
     */
    public static String toString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // Bytes are decoded only after the whole stream has been read, so multi-byte UTF-8
        // characters split across chunks still decode correctly.
        return out.toString("UTF-8");
    }

    /**
     * Accepts null so that finally blocks can call it for streams that never opened.
     */
    public static void shutdownStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            // 关闭失败无需处理
        }
    }
}
