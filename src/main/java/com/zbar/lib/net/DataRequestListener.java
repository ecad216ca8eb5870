package com.zbar.lib.net;

/**
 * DataRequest的回调；cacheUrl为离线时所用缓存的key，在线请求时为null
 */
public interface DataRequestListener {

	void responseSuccess(int status, int requestCode, String result, String cacheUrl);

	void responseFail(int status, int requestCode, String result);
}
