/*
 * Replaces xUtils 2's HttpRequest (com.lidroid.xutils, not served here): only its HttpMethod names.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		/**
		 * Only GET and POST, where xUtils also names PUT, DELETE, HEAD and others.
		 */
		GET, POST
	}
}
