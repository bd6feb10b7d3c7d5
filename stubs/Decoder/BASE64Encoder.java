// Stand-in for the old "Decoder.BASE64Encoder" helper jar (not served by any registry): hands on to java.util.Base64.
package Decoder;

import java.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] data) {
        // like the original: lines of 76 characters, each ended by a newline
        return Base64.getMimeEncoder(76, new byte[]{(byte) 10}).encodeToString(data);
    }
}
