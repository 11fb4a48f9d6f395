/*
 * Hosts a web login page in a WebView and returns its outcome to the calling activity. onCreate
 * reads the page address from the "clickurl" extra and passes it to loadWebview, which configures
 * the WebView, exposes WebAppInterface to page scripts under the name "Android", and shows a
 * progress layout while pages load. When the page calls Android.LoginCallback, the activity sets
 * result code 2000 with a status extra and finishes.
 */
package com.google.android.gms.games.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.games.R;

import org.json.JSONObject;

public class VClientSocialPlatformLoginActivity extends VClientBaseActvity {

	WebView mWebview = null;
	/**
	 * Stays empty when the caller sends no "clickurl" extra.
	 */
	String loadurl = "";
	LinearLayout progressLayout = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_layout_webview);
		Bundle extras = getIntent().getExtras();
		
		if(extras != null) {
			if(extras.containsKey("clickurl")) {
				loadurl = extras.getString("clickurl");
			}
		}
		initActionbar("Login",this);
		mWebview = (WebView) findViewById(R.id.webview);
		progressLayout = (LinearLayout)findViewById(R.id.progressbar_layout);

		loadWebview(loadurl);
	}


	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void LoginCallback(String response) {
			Intent intent = new Intent();
			try{
				if(response != null && !response.equalsIgnoreCase("") ){
					try{
						JSONObject respObj = new JSONObject(response);
						if(respObj != null){
							intent.putExtra("status","success");
							intent.putExtra("data",response);
							VClientSocialPlatformLoginActivity.this.setResult(2000,intent);
							VClientSocialPlatformLoginActivity.this.finish();
						}else{
							intent.putExtra("status","error");
							VClientSocialPlatformLoginActivity.this.setResult(2000,intent);
							VClientSocialPlatformLoginActivity.this.finish();
						}
					}catch(Exception e){
						intent.putExtra("status","error");
						VClientSocialPlatformLoginActivity.this.setResult(2000,intent);
						e.printStackTrace();
						VClientSocialPlatformLoginActivity.this.finish();
					}
				}else{
					intent.putExtra("status","error");
					VClientSocialPlatformLoginActivity.this.setResult(2000,intent);
					VClientSocialPlatformLoginActivity.this.finish();
				}
			}catch(Exception e){
				intent.putExtra("status","error");
				VClientSocialPlatformLoginActivity.this.setResult(2000,intent);
				VClientSocialPlatformLoginActivity.this.finish();
				e.printStackTrace();
			}
		}
	}

	private void loadWebview(String url){
		try{
			mWebview.getSettings().setJavaScriptEnabled(true);
			mWebview.getSettings().setDomStorageEnabled(true);
			// Page scripts reach LoginCallback as window.Android.LoginCallback(text).
			mWebview.addJavascriptInterface(new WebAppInterface(this), "Android");
			mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
			mWebview.getSettings().setAllowFileAccess(true);
			mWebview.getSettings().setAppCacheMaxSize(8 * 1024);
			mWebview.getSettings().setAppCacheEnabled(true);
			mWebview.getSettings().setUseWideViewPort(false);

			mWebview.setWebChromeClient(new WebChromeClient()); 

			mWebview.setWebViewClient( new WebViewClient() {

				// The progress layout appears at each page start, redirects included, and is
				// hidden again in onPageFinished.
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					if(progressLayout != null)
						progressLayout.setVisibility(View.VISIBLE);
					super.onPageStarted(view, url, favicon);
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					if(progressLayout != null)
						progressLayout.setVisibility(View.GONE);
					super.onPageFinished(view, url);
				}
				@Override
				public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
					super.onReceivedSslError(view,handler, error);

				}
			});



			try {
				// Replaces the plain WebChromeClient set above. Page alerts become native dialogs,
				// and console messages are shown as long toasts.
				mWebview.setWebChromeClient(new WebChromeClient() {
					@Override
					public boolean onJsAlert( WebView view, String url, String message, JsResult result ) {
						new AlertDialog.Builder(view.getContext())
						.setMessage( message ).setCancelable( true ).show();
						// Confirming at once lets the page script go on without waiting for the
						// dialog to be dismissed.
						result.confirm();
						return true;
					}

					@Override
					public boolean onConsoleMessage(ConsoleMessage cm) {
						Toast.makeText(VClientSocialPlatformLoginActivity.this, cm.message(), Toast.LENGTH_LONG).show();
						return true;
					}
					@Override
					public void onConsoleMessage(String message, int lineNumber, String sourceID) {
						Toast.makeText(VClientSocialPlatformLoginActivity.this, "cccc :: " + message, Toast.LENGTH_LONG).show();
					}
				});

			}catch(Exception e){
				e.printStackTrace();
			}
			mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			// Every load comes from the network, not the cache.
			mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			mWebview.requestFocus(View.FOCUS_DOWN);
			mWebview.loadUrl(url);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Finishing here sets no result, so the caller gets the default cancelled result with no
	 * status extra.
	 */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
