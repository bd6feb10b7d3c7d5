/*
 * Wraps an OkHttp response body so that reads through its source report progress to a
 * CMPProgressListener. source() builds one buffered source, once, over a forwarding source. Each
 * read through it adds the bytes read to a running total. It then passes that total, the wrapped
 * body's length and an end flag to the listener.
 */
package com.rentedex.cmp.utiles.http.entity;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 包装响应体：读取时把已读字节数和总长度报给 CMPProgressListener，读完时 done 为 true。
 */
public class CMPProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private final CMPProgressListener progressListener;
    private BufferedSource bufferedSource;

    public CMPProgressResponseBody(ResponseBody responseBody, CMPProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The buffered source is cached so that every caller shares one stream and one running
        // total. Building a new one on each call would restart the count.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // The end-of-stream read returns -1, which must not be added, so the total stays
                // equal to the bytes actually read.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (progressListener != null) {
                    // contentLength() is -1 when the length is unknown. The done flag is true only
                    // on the read that reaches end of stream.
                    progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }
}
