/*
 * Replaces xUtils 2's ResponseInfo (com.lidroid.xutils, not served here): the answer of a request,
 * its body in result.
 */
package com.lidroid.xutils.http;

/**
 * Holds only the status and the body, where xUtils's ResponseInfo also carries the reason phrase
 * and the content length.
 */
public final class ResponseInfo<T> {
	public final int statusCode;
	public final T result;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
