/*
 * Runs HTTP GET and POST requests on a small shared thread pool and hands the results to a
 * listener, mostly through a Handler. Callers build a request with create, chain the setters and
 * call excute, which picks get or post by the method name. The HttpClient and the pool are static
 * and set up by the no-argument constructor, while each instance keeps its own URL, parameters,
 * listener and request code. A POST with a listener answers from the cache when the network is
 * down. Otherwise dataResponse turns the status into text, acts on a JSON status field and calls
 * responseSuccess or responseFail.
 */
package com.zbar.lib.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zbar.lib.MainActivity_xin;
import com.zbar.lib.app.ApiUtils;
import com.zbar.lib.tools.GlobalUtil;
import com.zbar.lib.tools.NetworkUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DataRequest {
	private static final int HANDLER_RESPSONSE =1;
	/**
	 * Three requests run at once on the shared pool, and further ones wait in its queue.
	 */
	private static final int THREAD_COUNT =3;
	
	/**
	 * Both are static, so every instance shares one client and one pool; get and post replace the
	 * pool for all instances if it has been shut down.
	 */
	public static ExecutorService mThreadPool;
	public static HttpClient mHttpClient;

	private static int CONNECTION_TIMEOUT = 30*1000; // 设置请求超时30秒钟
	private static int SOCKET_TIMEOUT = 50*1000; // 设置等待数据超时时间50秒钟
	
	private String mUrl;
	private String mMethod;
	private Map<String, String> mParams;
	private DataRequestListener mLister;
	private int mRequestCode;
	private Context mContext;
	private String mReponseInfo=null;
	private String mUserName = null;

	/**
	 * Created in the field initializer with the no-argument Handler constructor, so an instance
	 * must be built on a thread with a Looper, and posted results run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_RESPSONSE:
				int status = msg.arg1;
				String result = (String) msg.obj;
				if (status==HttpStatus.SC_OK) {
					mLister.responseSuccess(status, mRequestCode, result, null);				
				}else {
					mLister.responseFail(status, mRequestCode, result);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Builds the shared client only while it is still null, with plain http on port 80 and https
	 * on port 443. The pool is created inside the same check, so it is made even if building the
	 * client throws.
	 */
	private DataRequest() {
		if (mHttpClient==null) {
			try {
				// 使用系统默认的SSLSocketFactory
				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
				HttpParams params = new BasicHttpParams();
				// 设置连接超时和 Socket 超时
				HttpConnectionParams.setConnectionTimeout(params,
						CONNECTION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", sf, 443));
				ClientConnectionManager cm = new ThreadSafeClientConnManager(
						params, schemeRegistry);
				mHttpClient = new DefaultHttpClient(cm, params);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mThreadPool==null) {
				mThreadPool =Executors.newFixedThreadPool(THREAD_COUNT);
			}
		}

	}
	/**
	 * The throwaway no-argument instance only runs the static setup; the context kept here is
	 * later used for the network check, the cache, toasts and, cast to Activity, finishing the
	 * screen.
	 */
	private DataRequest(Context context) {
		this.mContext =context;
		// 初始化共享的HttpClient和线程池
		new DataRequest();
	}
	public static DataRequest create(Context context) {
		return new DataRequest(context);
	}

	public DataRequest setCallback(DataRequestListener callback) {
		mLister = callback;
		return this;
	}
	public DataRequest setUserName(String username) {
		mUserName = username;
		return this;
	}
	public DataRequest setUrl(String url) {
		mUrl = url;
		return this;
	}

	public DataRequest setRequestCode(int requestCode) {
		mRequestCode = requestCode;
		return this;
	}

	public DataRequest setParameters(Map<String, String> params) {
		mParams = params;
		return this;
	}

	public DataRequest setMethod(String method) {
		mMethod = method;
		return this;
	}

	/**
	 * A null method throws inside the try and is only printed; any name other than get or post
	 * sends nothing, and the listener is never called.
	 */
	public void excute() {
		try {
			if (mMethod.equalsIgnoreCase("get")) {
				get();
			} else 	if (mMethod.equalsIgnoreCase("post")) {		
				post();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void get() {
		if (mLister != null) {//监听器不为空,执行下面
			if (mThreadPool.isShutdown()) {
				mThreadPool =Executors.newFixedThreadPool(THREAD_COUNT);
			}
			// Any failure, including a null client, is reported with status 0 and the exception
			// message, posted to the handler's thread.
			mThreadPool.execute(new Runnable() {			
				public void run() {
					try {
						HttpGet m = new HttpGet(mUrl);
						HttpResponse response = mHttpClient.execute(m);
						dataResponse(response,mHandler,null);
					} catch (final Exception e) {
						e.printStackTrace();
						mHandler.post(new Runnable() {
							
							public void run() {
								
								mLister.responseFail(0,mRequestCode,e.getMessage());
							}
						});
					}
				}
			});		
		} else {
			if (mThreadPool.isShutdown()) {
				mThreadPool =Executors.newFixedThreadPool(THREAD_COUNT);
			}
			// Without a listener the request is fire-and-forget, and the body is consumed only to
			// free the pooled connection.
			mThreadPool.execute(new Runnable() {
				public void run() {
					try {
						HttpGet m = new HttpGet(mUrl);
						EntityUtils.consume(mHttpClient.execute(m).getEntity());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});		
		}	
	}

	public void post(){
		if (mLister != null) {
			// The cache key is built from both the URL and the parameters, so the same URL with
			// other parameters has its own cached answer.
			final String cacheUrl = ApiUtils.getCacheUrl(mUrl, mParams);
			// When offline, the answer comes from the cache synchronously on the caller's thread
			// and no request is sent; an empty or missing entry is reported as a failure with
			// status 0.
			if (mContext != null && !NetworkUtil.isNetworkAvailable(mContext)) {
				String cacheInfo = CacheManager.getCacheInfo(mContext, cacheUrl);
				if (TextUtils.isEmpty(cacheInfo)) {
					mLister.responseFail(0, mRequestCode, cacheInfo);
				}else {
					mLister.responseSuccess(HttpStatus.SC_OK, mRequestCode, cacheInfo,cacheUrl);
				}
			}else {
				if (mThreadPool.isShutdown()) {
					mThreadPool =Executors.newFixedThreadPool(THREAD_COUNT);
				}
				mThreadPool.execute(new Runnable() {
					public void run() {				
						HttpPost m = new HttpPost(mUrl);
						try {
							addFormEntityToHttpPost(m);
							HttpResponse response = mHttpClient.execute(m);
							dataResponse(response,mHandler,cacheUrl);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (final IOException e) {
							e.printStackTrace();
							// A timeout or a refused connection is reported as in get(), with status 0.
							mHandler.post(new Runnable() {
								public void run() {
									mLister.responseFail(0, mRequestCode, e.getMessage());
								}
							});
						}
					}
				});
			}
		}else {
			if (mThreadPool.isShutdown()) {
				mThreadPool =Executors.newFixedThreadPool(THREAD_COUNT);
			}
			mThreadPool.execute(new Runnable() {
				public void run() {
					try {
						HttpPost m = new HttpPost(mUrl);
						addFormEntityToHttpPost(m);
						EntityUtils.consume(mHttpClient.execute(m).getEntity());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});		
		}
	}


	/**
	 * Every map entry becomes a UTF-8 form field, so {a=1, b=x y} gives a=1&b=x+y; a null or empty
	 * map leaves the POST without a body.
	 */
	private void addFormEntityToHttpPost(HttpPost m) throws UnsupportedEncodingException {
		if (mParams != null && mParams.size() > 0) {
			List<NameValuePair> lstNVPs = new ArrayList<NameValuePair>();
			List<String> keyList = new ArrayList<String>();
			for (String key : mParams.keySet()) {
				keyList.add(key);
				lstNVPs.add(new BasicNameValuePair(key, mParams.get(key)));
			}
			m.setEntity(new UrlEncodedFormEntity(lstNVPs,HTTP.UTF_8));
		}
	}
	/**
	 * Runs on a pool thread and reads the body, as UTF-8, only on 200. A 404 gets a fixed
	 * path-error text, a 500 a server-error text, and any other status, say 503, a generic
	 * network-failure text.
	 */
	private void dataResponse(HttpResponse response,Handler handler,String cacheUrl) {
		final HttpEntity entity =response.getEntity();
		final int status = response.getStatusLine().getStatusCode();		
		mReponseInfo=null;
		if (status==HttpStatus.SC_OK) {
			try {
				mReponseInfo = EntityUtils.toString(entity, HTTP.UTF_8);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if (status==HttpStatus.SC_NOT_FOUND) {
			mReponseInfo="访问路径出错";
		}else if (status==HttpStatus.SC_INTERNAL_SERVER_ERROR) {
			mReponseInfo="服务器出错";
		}else {
			mReponseInfo="网络失败";
		}
		// Releases the connection of a body that was not read, so the pool does not run dry.
		EntityUtils.consumeQuietly(entity);
		// The result text is kept in the instance field and read back in this runnable on the
		// handler's thread.
		mHandler.post(new Runnable() {
			
			public void run() {
				// On 200 the body is parsed for an integer status and a string msg. Status 1 shows
				// msg, finishes the context activity and opens MainActivity_xin, status 2 shows
				// msg and finishes it, and other values do nothing.
				if (status==HttpStatus.SC_OK) {
					JSONObject obj = new JSONObject();
					try {
						obj = new JSONObject(mReponseInfo);
						Log.i("DataRequest", "post提交返回数据="+"："+mReponseInfo);
						
						int jsonStatus = obj.getInt("status");
						String msg = obj.getString("msg");
				     	if(jsonStatus==1){
				     		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();				     		
				     		((Activity)mContext).finish();
				     		GlobalUtil.startActivity((Activity) mContext, MainActivity_xin.class);
				     	}
				     	if(jsonStatus==2){
				     		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();				     		
				     		((Activity)mContext).finish();
				     	}
					} catch (Exception e) { 
						e.printStackTrace();
					}
					
					
						
					
					// The listener gets the raw body and the cache key, which is null for GET
					// requests.
					mLister.responseSuccess(status, mRequestCode, mReponseInfo,cacheUrl);
				}else {
					mLister.responseFail(status, mRequestCode, mReponseInfo);
				}
			}
		});
	}
}
