/*
 * Two callbacks reporting the outcome of a DataRequest, carrying status, request code and body.
 */
package com.zbar.lib.net;

/**
 * DataRequest的回调；cacheUrl为post请求的缓存key（离线与在线都有），get请求时为null
 */
public interface DataRequestListener {

	void responseSuccess(int status, int requestCode, String result, String cacheUrl);

	void responseFail(int status, int requestCode, String result);
}
