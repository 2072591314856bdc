/*
 * Follows the same flow as the GET worker, but sends the map as a url-encoded POST form through
 * getUrlDataFullPost. HttpHelper queues it on a single-thread executor, and the result is posted
 * back to the Handler created with the worker.
 */
package com.soltalix.aiyou.net;

import android.os.Handler;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

class HttpWorkerPost  implements Runnable  {

	private String url;
	private HttpTask task;
	private Map<String, String> headers;
	
	private int priority;
	private Handler callerThread;
	
	public HttpWorkerPost(String url, HttpTask task) {
		this(url, task, 4);		
	}
	
	public HttpWorkerPost(String url, Map<String, String> headers, HttpTask task) {
		this(url, headers, task, 4);
	}
	
	public HttpWorkerPost(String url, HttpTask task,  int priority) {
		this(url, null, task, priority);		
	}
	
	public HttpWorkerPost(String url, Map<String, String> headers, HttpTask task,  int priority) {
		this.url = url;
		this.headers = headers;
		this.task = task;
		// Built on the thread whose Looper will later run the task's run and onError; building it
		// on a thread without a Looper throws.
		this.callerThread = new Handler();
		this.priority = priority;		
	}	
	
	
	
	@Override
	public void run() {
		// A priority of 4 stays on the single POST thread for every later request.
		Thread.currentThread().setPriority(priority);

		try {
			byte[] data =HttpHelper.getUrlDataFullPost(url, headers);
			if (task != null) {
				task.setData(data);
				task.doInBackGround();
			}	
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			if (task != null) {
				// Status codes match HttpWorker's: 3 for protocol, 2 for URI, 1 for I/O, including
				// non-200 responses.
				task.setStatus(3);
			}			
		} catch (URISyntaxException e) {
			e.printStackTrace();
			if (task != null) {
				task.setStatus(2);
			}			
		} catch (IOException e) {
			e.printStackTrace();
			if (task != null) {
				task.setStatus(1);
			}			
		}
		if (task != null) {
			callerThread.post(new Runnable() {			
				@Override
				public void run() {
					try {
						task.run();
					    // Any nonzero status set above triggers onError after run, on the
					    // handler's thread.
					    if (task.getStatus() != 0) {
						   task.onError();
					    }
					} catch (Exception e) {	
						e.printStackTrace();
					}
				}
			});
		}
	}
}
