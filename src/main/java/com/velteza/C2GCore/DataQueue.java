package com.velteza.C2GCore;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Worker thread that starts itself in the constructor and runs queued requests one at a time,
 * oldest first. It polls the queue every SLEEP_LENGTH ms.
 */
public class DataQueue extends Thread {
	// TODO change this to a priority queue if necessary
	private Vector<Request> mQueue = new Vector<DataQueue.Request>(0);
	
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAILURE = 1;
	
	private HttpClient mHttpClient;
	private HttpContext mLocalContext;
	
	public static final String TAG = "DataQueue";

	/**
	 * Polling interval in ms, so a newly queued request can wait up to about this long before it
	 * starts.
	 */
	public static final int SLEEP_LENGTH = 100;
	
	public static final int TIMEOUT_CONN = 6000;
	public static final int TIMEOUT_SOCK = 10000;
	
	/**
	 * Callback interface for the result of a single connection
	 */
	interface OnResponseListener {
		/**
		 * Called on the queue thread, not the handler's thread. The handler message is sent only
		 * after this returns.
		 */
		void onResponse(InputStream is);
	}
	
	/**
	 * This class contains all of the information necessary for a single HTTP
	 * request to be run.
	 */
	static class Request {
		private String mUrl;
		private boolean mUsePost = false;
		private boolean mUploadFile = false;
		private String mPostBody;
		private byte [] mFileBody;
		
		private Handler mCallbackHandler;
		private OnResponseListener mListener;
		
		public Request(String url, Handler callbackHandler, OnResponseListener listener) {
			mUrl = url;
			mCallbackHandler = callbackHandler;
			mListener = listener;
		}
		
		public Request(String url, String body, Handler callbackHandler, OnResponseListener listener) {
			mUsePost = true;
			mUrl = url;
			mPostBody = body;
			mCallbackHandler = callbackHandler;
			mListener = listener;
		}
		
		public Request(String url, byte [] body, Handler callbackHandler, OnResponseListener listener) {
			mUsePost = true;
			mUploadFile = true;
			mUrl = url;
			mFileBody = body;
			mCallbackHandler = callbackHandler;
			mListener = listener;
		}
		
		protected void setPostHeaders(HttpPost httpPost) {
			httpPost.setHeader("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/jpeg,*/*;q=0.5");
			httpPost.setHeader("Content-Type","application/x-www-form-urlencoded");
		}
		
		/**
		 * Returns null when the request cannot be built; submitRequest then reports failure
		 * through its catch blocks.
		 */
		public HttpUriRequest getHttpUriRequest() {
			HttpUriRequest httpRequest = null;
			if (mUsePost) {
				try {
					HttpPost httpPost = new HttpPost(mUrl);
					// Byte uploads get no headers of their own; the form headers are set only for
					// string bodies.
					if (mUploadFile) {						
						httpPost.setEntity(new ByteArrayEntity(mFileBody));
					}
					else {
						setPostHeaders(httpPost);
						httpPost.setEntity(new StringEntity(mPostBody, "UTF-8"));
					}
					httpRequest = httpPost;
				}
				catch(UnsupportedEncodingException e) {
					// Couldn't encode post data.  Respond as if failed. TODO
				}
			}
			else {
				try {
					httpRequest = new HttpGet(mUrl);
				}
				catch(IllegalArgumentException e) {
					// TODO couldn't make, respond as failed
				}
			}
			return httpRequest;
		}
		
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			
			if (!(o instanceof Request)) {
				return false;
			}
			
			// Equality is by URL and post body, so two POSTs to the same URL with different bodies
			// are both kept.
			return mUrl.equals(((Request) o).mUrl) && TextUtils.equals(mPostBody, ((Request) o).mPostBody);
		}
	}
	
	public DataQueue() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONN);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCK);
	
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https",SSLSocketFactory.getSocketFactory(), 443));
		
		// A single-connection manager is enough because only this thread ever executes requests.
		ClientConnectionManager mgr = new SingleClientConnManager(httpParams, schemeRegistry);
		mHttpClient = new DefaultHttpClient(mgr, httpParams);
		
		mLocalContext = new BasicHttpContext();
		this.start();
	}
	
	/**
	 * Queue an HTTP GET request with the user being notified of the result in the handler
	 * @param url url to be queued
	 * @param handler handler to receive the result
	 */
	public void queueRequest(String url, Handler handler, OnResponseListener listener) {
		// An empty body takes the GET branch below.
		queueRequest(url, new String(), handler, listener);
	}
	
	/**
	 * Queue an HTTP POST request with the user being notified in the handler
	 * @param url url to be queued
	 * @param postData the data to post
	 * @param handler the handler for the callback
	 */
	public void queueRequest(String url, String postData, Handler handler, OnResponseListener listener) {
		if (url != null) {
			Request request;
			// A null or empty body makes a GET.
			if (postData != null && postData.length() > 0) {
				request = new Request(url, postData, handler, listener);
			}
			else {
				request = new Request(url, handler, listener);
			}
			
			// The running request stays at index 0 until it finishes, so a duplicate queued while
			// it is in flight is dropped too.
			if (!mQueue.contains(request)) {
				mQueue.add(request);
			}
		}
	}
	
	public void queueRequest(String url, byte [] uploadData, Handler handler, OnResponseListener listener) {
		if (url != null && uploadData != null) {
			Request request = new Request(url, uploadData, handler, listener);
			// Uploads skip the duplicate check and go straight to the queue.
			queueRequest(request);
		}
	}
	
	public void queueRequest(Request request) {
		mQueue.add(request);
	}

	/**
	 * Removes all the pending requests from the queue
	 */
	public void removePendingRequests() {
		// A request already running is not stopped; its listener and handler still get the result.
		mQueue.clear();
		Log.i(TAG, "Cleared queue.");
	}

	@Override
	public void run() {
		// Run this thread with lower priority than others
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		while(true) {
			if (!mQueue.isEmpty()) {
				// Peek rather than remove: the request must stay visible to contains() while it
				// runs.
				Request request = mQueue.get(0);
				boolean result = submitRequest(request.getHttpUriRequest(), request.mListener);

				// Let the user know that they received a result (success and failure)
				if (request.mCallbackHandler != null) {
					// The handler gets what = 0 on success and 1 on failure, with no payload.
					int resultCode = (result)?RESULT_SUCCESS:RESULT_FAILURE;
					request.mCallbackHandler.sendEmptyMessage(resultCode);
				}
				
				// Guards against the queue having been cleared while the request ran: a request
				// queued after the clear is then at index 0 and must stay.
				if (!mQueue.isEmpty() && mQueue.get(0) == request) {
					mQueue.remove(0);
				}
			}
			try {
				sleep(SLEEP_LENGTH);
			}
			catch(InterruptedException e) {
				// Interrupting the thread is the only way to end the loop.
				break;
			}
		}
		
	}
	
	/**
	 * Run the HTTP request and let the listener read the response.
	 * @param http the HttpUriRequest to run
	 * @param listener listener which will receive the response content
	 * @return true if success, false if failure
	 */
	private boolean submitRequest(HttpUriRequest http, OnResponseListener listener) {
		try {
			HttpResponse response = mHttpClient.execute(http, mLocalContext);
			if (listener != null) {
				// Any HTTP status counts as success. Only a thrown exception, including one from
				// the listener, yields false.
				listener.onResponse(response.getEntity().getContent());
			}
			// The single connection stays allocated until the body is read to its end, which
			// listeners such as the bitmap decoders don't do.
			response.getEntity().consumeContent();
		}
		catch(SocketTimeoutException e) {
			Log.e(TAG, "SocketTimeout", e);
			return false;
		}
		catch(ClientProtocolException e) {
			Log.e(TAG, "ClientProtocolException", e);
			return false;
		}
		catch(IOException e) {
			Log.e(TAG, "IOException", e);
			return false;
		}
		catch(Exception e) {
			Log.e(TAG, "Exception", e);
			return false;
		}
		finally {
	        // Runs after every attempt, success or failure.
	        mHttpClient.getConnectionManager().closeExpiredConnections();
		}
		
		return true;
	}
}
