// Stand-in for the Crosswalk runtime (org.xwalk.core): the answer to an intercepted resource
// request (MIME type, encoding, data).
package org.xwalk.core;

import java.io.InputStream;

public class XWalkWebResourceResponse {
    private String mimeType;
    private String encoding;
    private InputStream data;

    public XWalkWebResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public InputStream getData() {
        return data;
    }
}
