/*
 * Base class for request callbacks. A worker stores the response bytes and a status code, calls
 * doInBackGround on the pool thread, then runs run on the handler's thread, followed by onError
 * when the status is nonzero.
 */
package com.soltalix.aiyou.net;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.SoftReference;

public abstract class HttpTask implements Runnable {
	private byte[] data;
	/**
	 * Stays 0 on success; the workers set 1 for I/O or non-200 failures, 2 for a bad URI and 3 for
	 * a protocol error.
	 */
	private int status;
	
	private Context mContext;
	
	private static SoftReference<Toast> lastToast;
	
	public HttpTask() {
	
	}
	
	public HttpTask(Context c) {
		mContext = c;
	}
	
	public byte[] getData() {
		return data;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	
	public void doInBackGround() {}
	
	public void onError() {
		if (mContext == null) {	
			return ;
		}
		
		Toast t = null;
		
		// One Toast, held through a static soft reference, is shared by all tasks and shown again
		// on repeated errors until it is garbage-collected.
		if (lastToast == null || (t = lastToast.get()) == null) {
			t = Toast.makeText(mContext, "Connection error!", Toast.LENGTH_SHORT);
			lastToast = new SoftReference<Toast>(t);	
		}
		t.show();
	}
	
}
