// Stand-in for the ZXing Android app's QRCodeEncoder (the app module is not served): reads the
// ENCODE_TYPE / ENCODE_DATA extras of the intent and hands the text on to zxing core's MultiFormatWriter.
package com.google.zxing.client.android.encode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public final class QRCodeEncoder {

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    private final int dimension;
    private final String contents;

    /**
     * The ZXing app's encoder also reads ENCODE_FORMAT and takes contact or location data sent as
     * a Bundle; this stub ignores the format, the context and useVCard, always makes a QR code,
     * and reads every type as a string extra.
     */
    public QRCodeEncoder(Context context, Intent intent, int dimension, boolean useVCard) throws WriterException {
        this.dimension = dimension;
        String type = intent.getStringExtra("ENCODE_TYPE");
        String data = intent.getStringExtra("ENCODE_DATA");
        if (data == null || data.trim().length() == 0) {
            throw new WriterException("No data to encode");
        }
        if ("EMAIL_TYPE".equals(type)) {
            contents = "mailto:" + data.trim();
        } else if ("PHONE_TYPE".equals(type)) {
            contents = "tel:" + data.trim();
        } else if ("SMS_TYPE".equals(type)) {
            contents = "sms:" + data.trim();
        } else {
            contents = data;
        }
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        Map<EncodeHintType, Object> hints = null;
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                break;
            }
        }
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, dimension, dimension, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
