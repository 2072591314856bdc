/*
 * A dialog with a back button that dismisses it, a title, and a WebView. The WebView loads the
 * given string with JavaScript enabled and exposes an object to page scripts under the name
 * "demo".
 */
package com.soltalix.aiyou.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soltalix.aiyou.R;

public class UcHtmlDialog extends Dialog{
	
	
	ImageButton backBtn  ;
	TextView  titleTv;
	
	@SuppressLint("SetJavaScriptEnabled")
	public UcHtmlDialog(final Context context,String title,int theme,String html) {
		super(context, theme);
		setContentView(R.layout.uc_agrement_layout);
		backBtn = (ImageButton)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		titleTv = (TextView)this.findViewById(R.id.title_name);
		titleTv.setText(title);
		
		// mWebView and mHandler are declared below, but field initializers run before the
		// constructor body, so mHandler already exists when the interface object is built here.
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new Object()
		{
			public void clickOnAndroid()
			{
				mHandler.post(new Runnable()
				{
					public void run()
					{
					}
				});
			  }
			}, "demo");
		// html is passed to loadUrl, so it is treated as a URL to load, not as markup.
		mWebView.loadUrl(html);
	}
   
	
	private WebView mWebView;
	private Handler mHandler = new Handler();
}
