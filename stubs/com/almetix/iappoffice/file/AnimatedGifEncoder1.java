// Stand-in for the office SDK's AnimatedGifEncoder1 (the SDK is not served by any registry): writes
// android.graphics.Bitmap frames to a GIF89a file with a fixed 216-colour palette (6x6x6 cube) and LZW;
// setTransparent marks the palette entry of that colour transparent. Only the members FileUtil calls.
package com.almetix.iappoffice.file;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class AnimatedGifEncoder1 {

    private OutputStream out;
    private boolean started;
    private boolean firstFrame;
    private boolean hasTransparent;
    private int transparentColor;
    private int bitBuf, bitCount, blockLen;
    private final byte[] block = new byte[255];

    public void setTransparent(int color) {
        transparentColor = color;
        hasTransparent = true;
    }

    public boolean start(String file) {
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
            started = true;
            firstFrame = true;
        } catch (IOException e) {
            started = false;
        }
        return started;
    }

    public boolean addFrame(Bitmap im) {
        if (im == null || !started) {
            return false;
        }
        try {
            int w = im.getWidth();
            int h = im.getHeight();
            if (firstFrame) {
                writeShort(w);
                writeShort(h);
                out.write(0xF7);            // global colour table of 256 entries
                out.write(0);
                out.write(0);
                for (int i = 0; i < 256; i++) {
                    out.write(i < 216 ? i / 36 * 51 : 0);
                    out.write(i < 216 ? i / 6 % 6 * 51 : 0);
                    out.write(i < 216 ? i % 6 * 51 : 0);
                }
                firstFrame = false;
            }
            int[] argb = new int[w * h];
            im.getPixels(argb, 0, w, 0, 0, w, h);
            out.write(new byte[]{0x21, (byte) 0xF9, 4, (byte) (hasTransparent ? 1 : 0), 0, 0,
                    (byte) (hasTransparent ? index(transparentColor) : 0), 0});
            out.write(0x2C);
            writeShort(0);
            writeShort(0);
            writeShort(w);
            writeShort(h);
            out.write(0);
            writePixels(argb);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        try {
            out.write(0x3B);
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static int index(int c) {
        return ((c >> 16 & 0xff) + 25) / 51 * 36 + ((c >> 8 & 0xff) + 25) / 51 * 6 + ((c & 0xff) + 25) / 51;
    }

    private void writeShort(int v) throws IOException {
        out.write(v & 0xff);
        out.write(v >> 8 & 0xff);
    }

    /** LZW with 8-bit root codes (clear 256, end 257), codes of 9..12 bits, cleared when the table is full. */
    private void writePixels(int[] argb) throws IOException {
        out.write(8);
        bitBuf = 0;
        bitCount = 0;
        blockLen = 0;
        int[] table = new int[4096 * 256];
        int next = 258;
        int width = 9;
        writeCode(256, width);
        int prefix = index(argb[0]);
        for (int i = 1; i < argb.length; i++) {
            int k = index(argb[i]);
            int code = table[prefix << 8 | k];
            if (code != 0) {
                prefix = code;
                continue;
            }
            writeCode(prefix, width);
            if (next == 1 << width && width < 12) {
                width++;
            }
            if (next < 4096) {
                table[prefix << 8 | k] = next++;
            } else {
                writeCode(256, width);
                Arrays.fill(table, 0);
                next = 258;
                width = 9;
            }
            prefix = k;
        }
        writeCode(prefix, width);
        if (next == 1 << width && width < 12) {
            width++;
        }
        writeCode(257, width);
        if (bitCount > 0) {
            putByte(bitBuf & 0xff);
        }
        flushBlock();
        out.write(0);
    }

    private void writeCode(int code, int width) throws IOException {
        bitBuf |= code << bitCount;
        bitCount += width;
        while (bitCount >= 8) {
            putByte(bitBuf & 0xff);
            bitBuf >>>= 8;
            bitCount -= 8;
        }
    }

    private void putByte(int b) throws IOException {
        block[blockLen++] = (byte) b;
        if (blockLen == 255) {
            flushBlock();
        }
    }

    private void flushBlock() throws IOException {
        if (blockLen > 0) {
            out.write(blockLen);
            out.write(block, 0, blockLen);
            blockLen = 0;
        }
    }
}
