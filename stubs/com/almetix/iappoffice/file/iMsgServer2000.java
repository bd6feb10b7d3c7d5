// Stand-in for the office SDK's iMsgServer2000 (the SDK's document message engine, not served by any
// registry): a plain container for a downloaded document. The SDK's conversion is not reproduced: the
// bytes received are taken as the document itself. Only the members FileUtil calls.
package com.almetix.iappoffice.file;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class iMsgServer2000 {

    private byte[] fileBody = new byte[0];

    /** The document held in a received message (here: the received bytes). */
    public byte[] ToDocument(byte[] data) {
        return data == null ? new byte[0] : Arrays.copyOf(data, data.length);
    }

    /** Sets the message's file body. */
    public void MsgFileBody(byte[] body) {
        fileBody = body == null ? new byte[0] : body;
    }

    /** Writes the file body to path; false if it can't be written. */
    public boolean MsgFileSave(String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(fileBody);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
