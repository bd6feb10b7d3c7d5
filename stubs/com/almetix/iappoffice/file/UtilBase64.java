// Stand-in for the office SDK's UtilBase64 (the SDK is not served by any registry): Base64 of the page and
// mark images in a signed document's info text; hands on to java.util.Base64.
package com.almetix.iappoffice.file;

import java.nio.charset.Charset;
import java.util.Base64;

public class UtilBase64 {

    /** Base64 text (one line, no breaks) of data, as a string in the given charset. */
    public String encode(byte[] data, String charset) {
        return new String(Base64.getEncoder().encode(data), Charset.forName(charset));
    }

    /** Bytes of the Base64 text (taken in the given charset; line breaks and other non-Base64 chars skipped). */
    public byte[] decode(String text, String charset) {
        return Base64.getMimeDecoder().decode(text.getBytes(Charset.forName(charset)));
    }
}
