/*
 * Reports the bytes transferred so far, the total length, and whether the transfer is done.
 */
package com.rentedex.cmp.utiles.http.entity;

public interface CMPProgressListener {
	void update(long bytesRead, long contentLength, boolean done);
}
