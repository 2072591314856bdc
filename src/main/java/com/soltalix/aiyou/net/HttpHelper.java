/*
 * Runs HTTP GET and form POST requests through one shared Apache HttpClient, either on the calling
 * thread or by submitting HttpWorker and HttpWorkerPost jobs to per-category executors. POSTs go
 * through a single-thread executor, section requests use a cached pool, and the other categories
 * use fixed pools of three. The synchronous methods return the body bytes for status 200 and throw
 * IOException carrying the status line otherwise. downloadToFile streams a response to disk and
 * records throughput in lastSpeedPerSecond.
 */
package com.soltalix.aiyou.net;

import android.util.Log;

import com.soltalix.aiyou.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EncodingUtils;

@SuppressWarnings("deprecation")
public class HttpHelper {
	static final int HTTP_CONNECTION_TIMEOUT = 1000 * 10;
	/**
	 * With one thread, queued POSTs run one at a time in the order they were submitted.
	 */
	private static ExecutorService singlePostThreadPool = Executors.newSingleThreadExecutor();
	private static ExecutorService userThreadPool = Executors.newFixedThreadPool(3);
	private static ExecutorService userpwdThreadPool = Executors.newFixedThreadPool(3);
	/**
	 * A cached pool starts a new thread whenever none is idle, so section requests never wait
	 * behind each other.
	 */
	private static ExecutorService sectionThreadPool = Executors.newCachedThreadPool();

	private static ExecutorService shopThreadPool = Executors.newFixedThreadPool(3);
	private static ExecutorService projectThreadPool = Executors.newFixedThreadPool(3);
	private static ExecutorService jobFatherThreadPool = Executors.newFixedThreadPool(3);
	private static final String TAG = null;
	/**
	 * Bits per second measured by the last download larger than SPEED_TEST_MIN_SIZE; it stays -1
	 * until such a download finishes.
	 */
	public  static double lastSpeedPerSecond = -1; 
	/**
	 * 10 * 1024 = 10240 bytes; smaller downloads finish too quickly to give a useful timing.
	 */
	public static final long SPEED_TEST_MIN_SIZE = 10 *1024L;

	/**
	 * No Future is returned, so the caller cannot cancel this request.
	 */
	public static void getUserDataFull(String url, HttpTask task) {		
		userThreadPool.submit(new HttpWorker(url, task));
	}
	public static Future getUrlDataAsyncFull(String url, HttpTask task) {
		return sectionThreadPool.submit(new HttpWorker(url, null, task));
	}
	public static Future getUrlDataAsyncFull(String url, Map<String, String> header, HttpTask task) {
		return sectionThreadPool.submit(new HttpWorker(url, header, task));
	}
	public static Future<?> getShopDataAsyncFull(String url, HttpTask task) {	
		return shopThreadPool.submit(new HttpWorker(url, task));
	}
	public static Future<?> getProjectDataAsyncFull(String url, HttpTask task) {	
		return projectThreadPool.submit(new HttpWorker(url, task));
	}
	/**
	 * Encodes with the platform default charset and decodes as UTF-8, so the text comes back
	 * unchanged only when the default charset is UTF-8.
	 */
	public static String str2Utf8(String str){
		return EncodingUtils.getString(str.getBytes(), "utf-8");
	}
	public static Future<?> getUserDataAsyncFull(String url, HttpTask task) {	
		return userpwdThreadPool.submit(new HttpWorker(url, task));
	}
	public static Future<?> postUrlDataFull(String url, Map<String, String> header, HttpTask task){
		return singlePostThreadPool.submit(new HttpWorkerPost(url, header, task));
	}

	/**
	 * 停止队列图表后台
	 */
	public static synchronized void clearChartQueue() {
		// shutdown lets tasks already submitted finish but rejects new ones, so the field is
		// replaced; later submissions go to the new pool while the old one drains.
		userThreadPool.shutdown();
		userThreadPool = Executors.newFixedThreadPool(3);
	}
	public static Future<?> getJobFatherDataAsyncFull(String url, HttpTask task) {	
		return jobFatherThreadPool.submit(new HttpWorker(url, task));
	}

	/**
	 * The shop pool also serves getDataAsyncFull, so clearing it replaces the pool those requests
	 * use as well.
	 */
	public static synchronized void clearShopQueue() {
		shopThreadPool.shutdown();
		shopThreadPool = Executors.newFixedThreadPool(3);
	}	

	public static byte[] getUrlDataFull(String urlStr) throws URISyntaxException, ClientProtocolException, IOException {
		return getUrlDataFull(urlStr, null);
	}
	public static Future<?> getDataAsyncFull(String url, HttpTask task) {	
		return shopThreadPool.submit(new HttpWorker(url, task));
	}
	public static byte[] getUrlDataFull(String urlStr, Map<String, String> header) throws URISyntaxException, ClientProtocolException, IOException {
		HttpClient client = getNewHttpClient();
		// This sets the timeout on the shared client's params, which every later caller of
		// getNewHttpClient inherits.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), HTTP_CONNECTION_TIMEOUT);
		byte[] data = null;
		try {
			URL url = new URL(urlStr);
			// Parsing through URL first makes a malformed string fail with MalformedURLException,
			// which is an IOException, before any URI parsing.
			URI uri = new URI(url.toString());
			HttpGet method = new HttpGet(uri);
			if (header != null)
			{
				for (String key : header.keySet()) {
					method.addHeader(key, header.get(key));
					Log.i(key, header.get(key));
				}
			}
			HttpResponse res = client.execute(method);
			if (res.getStatusLine().getStatusCode() != 200) {
				// Consuming the entity releases the pooled connection before the exception leaves
				// the method.
				if (res.getEntity() != null) res.getEntity().consumeContent();
				throw new IOException(res.getStatusLine().toString());
			}			
			InputStream is = res.getEntity().getContent();
			data = Util.IS2ByteArray(is);
			is.close();
			// Consuming the rest of the entity hands the connection back to the manager for reuse.
			res.getEntity().consumeContent();
		}finally {
			// Only expired connections are closed; the shared client stays open for the next
			// request.
			client.getConnectionManager().closeExpiredConnections();
		}
		return data;
	}
	public static byte[] getUrlDataFullPost(String urlStr,
			Map<String, String> header) throws URISyntaxException,
			ClientProtocolException, IOException {
		HttpClient client = getNewHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
				HTTP_CONNECTION_TIMEOUT);
		byte[] data = null;
		try {
			URL url = new URL(urlStr);
			URI uri = new URI(url.toString());
			HttpPost method = new HttpPost(uri);
			// The map's entries become url-encoded UTF-8 form fields in the body, unlike
			// getUrlDataFull, which adds them as request headers.
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
			if (header != null) {
				for (String key : header.keySet()) {
					nameValuePair.add(new BasicNameValuePair(key, header.get(key)));
					Log.i(key, header.get(key));
				}
			}
		
			method.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
			 
			HttpResponse res = client.execute(method);
			if (res.getStatusLine().getStatusCode() != 200) {
				if (res.getEntity() != null) res.getEntity().consumeContent();
	        	throw new IOException(res.getStatusLine().toString());
			}			
			InputStream is = res.getEntity().getContent();
			data = Util.IS2ByteArray(is);
			is.close();
			res.getEntity().consumeContent();
		} finally {
			client.getConnectionManager().closeExpiredConnections();
		}
		return data;
	}
	static HttpClient sharedClient;	
	private  static final int MAX_CONN = 10;
	
	/**
	 * Builds the client once and returns the cached one on every later call; synchronized so
	 * concurrent first calls share one instance.
	 */
	public synchronized static HttpClient getNewHttpClient() {
		if (sharedClient != null) {
			return sharedClient;
		} 
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);

			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new DefaultHttpClient().getParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			// Allows at most 10 connections in total and per route, 10 s to obtain a pooled
			// connection, and a 10 s socket read timeout.
			ConnManagerParams.setMaxConnectionsPerRoute(params,
					new ConnPerRouteBean(MAX_CONN));
			ConnManagerParams.setMaxTotalConnections(params, MAX_CONN);
			ConnManagerParams.setTimeout(params, 10 * 1000);
			HttpConnectionParams.setSoTimeout(params, 10 * 1000);
			HttpConnectionParams.setTcpNoDelay(params, true);
			

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			
			// A thread-safe connection manager lets the worker pools use the one client at the
			// same time.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			
			sharedClient = new DefaultHttpClient(ccm, params);
			return sharedClient;
			
		} catch (Exception e) {
			// If any setup step throws, a default client without these limits is cached instead
			// and returned from then on.
			sharedClient = new DefaultHttpClient();
			return sharedClient;
		}
	}
	
	private static final boolean DEBUG = false;
	public static void downloadToFile(String urlStr, File file) throws URISyntaxException, ClientProtocolException, IOException {
		downloadToFile(urlStr, null, file);		
	}
	public static void downloadToFile(String urlStr, Map<String, String> header, File file) throws URISyntaxException, ClientProtocolException, IOException {
		HttpClient client = getNewHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), HTTP_CONNECTION_TIMEOUT);
		
		try {
			URL url = new URL(urlStr);
			URI uri = new URI(url.toString());
			HttpGet method = new HttpGet(uri);
			if (header != null)
			{
				for (String key : header.keySet()) {
					method.addHeader(key, header.get(key));
				}
			}
			HttpResponse res = client.execute(method);			
			if (res.getStatusLine().getStatusCode() != 200) {
				if (res.getEntity() != null) res.getEntity().consumeContent();
				throw new IOException(res.getStatusLine().toString());
			}			
			long contentLen =  res.getEntity().getContentLength();
			if (DEBUG)
			Log.d(TAG, "opened url:" + url);

			// The write is skipped when the local file already has the advertised length. A
			// missing file has length 0, and an unknown length of -1 never matches, so both cases
			// download.
			if (file.length() != contentLen)
			{
				if (DEBUG)
				{				
					Log.d(TAG, "start download file:" + contentLen);
				}
				long startTime = System.currentTimeMillis();

				InputStream is = res.getEntity().getContent();
				FileOutputStream os = new FileOutputStream(file);
				
				try {
					byte[] buffer = new byte[8192];
					int len = is.read(buffer);
					while (len != -1) {
							os.write(buffer, 0, len);
							buffer = new byte[8192];
							len = is.read(buffer);
					}
				} finally {
					is.close();
					os.close();
				}

				// Example: 20480 bytes in 200 ms gives 20480 / 200 * 1000 * 8 = 819200 bits per
				// second. A copy that took 0 ms yields Infinity through double division.
				if (contentLen > SPEED_TEST_MIN_SIZE){
					long totalTime = System.currentTimeMillis() - startTime;
					lastSpeedPerSecond = (double)contentLen/totalTime*1000.0*8.0;
				}

				if (DEBUG)
				{
					Log.d(TAG, "download finished for :" + file);
					if (lastSpeedPerSecond > 0)
					{
						Log.d(TAG, "avg speed:" + lastSpeedPerSecond+"bps");
					}
				}
			}
			// This also runs when the copy was skipped, so the unread body is drained and the
			// connection is released.
			res.getEntity().consumeContent();
		} finally {
			client.getConnectionManager().closeExpiredConnections();
		}
	}
}
