/*
 * Callback interface receiving bytes read, total content length and a completion flag.
 */
package com.jh.health2.myutils;

public interface MyProgressListener {
	void update(long bytesRead, long contentLength, boolean done);
}
