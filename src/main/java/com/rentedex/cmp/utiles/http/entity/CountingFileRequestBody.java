/*
 * Streams a file as an OkHttp request body in chunks. It reports the running byte total to an
 * optional listener after each chunk and once more when the file is finished.
 */
package com.rentedex.cmp.utiles.http.entity;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class CountingFileRequestBody extends RequestBody {
	private final String contentType;
	private final File file;
	private final CMPProgressListener listener;
	private long contentLength;
	private static final int SEGMENT_SIZE = 2048;

	public CountingFileRequestBody(File file, String contentType, CMPProgressListener listener) {
		this.file = file;
		this.contentType = contentType;
		this.listener = listener;
		// The file length is read once here, and contentLength() returns this stored value.
		this.contentLength = file.length();
	}

	@Override
	public long contentLength() {
		return contentLength;
	}

	@Override
	public MediaType contentType() {
		return MediaType.parse(contentType);
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		Source source = null;
		try {
			source = Okio.source(file);
			long total = 0;
			long read;

			// Each read moves at most 2048 bytes into the sink's buffer, and flush pushes them
			// out. A 5000-byte file read in full chunks reports 2048, 4096 and then 5000, each
			// with done false.
			while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
				total += read;
				sink.flush();
				if (listener != null) {
					listener.update(total, contentLength, false);
				}
			}
			// An empty file skips the loop and produces a single update(0, 0, true).
			if (listener != null) {
				listener.update(total, contentLength, true);
			}
		} finally {
			Util.closeQuietly(source);
		}
	}
}
