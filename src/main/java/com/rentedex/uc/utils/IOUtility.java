/*
 * Closes a stream quietly: null is ignored and an IOException is printed rather than rethrown, so
 * it can be called from finally blocks.
 */
package com.rentedex.uc.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流的关闭
 */
public class IOUtility {

    public static void shutdownStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
