/*
 * Shows web pages in one shared dialog and routes page navigation back to the game. loadUrl()
 * creates the dialog through instance(), shows it and loads the page; the WebViewClient then
 * intercepts each navigation, handing account URLs to AccountCenter_XD, reporting custom-scheme
 * URLs to native code through PIJniCommon and closing the dialog as needed. A download started by
 * a page is queued with DownloadManager, and a DownloadReceiver opens the resulting APK for
 * install when that download completes.
 */
package com.sollera.ios.sxd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

import org.cocos2dx.lib.PIJniCommon;

public class PIWebDialog extends Dialog{
	public static Context context;
	public static PIWebDialog dialog_;
	public static String url;
	public static boolean isWebDialogShow;
	public static WebView webView;
	public ProgressDialog dialog;

	public PIWebDialog(Context context, int theme) {
		super(context, theme);
		PIWebDialog.context = context;
		setCancelable(true);
		setContentView(R.layout.web_layout);
		webView = new WebView(context);
		
		dialog = new ProgressDialog(context);
		dialog.setTitle(Road2Immortal.getResString(R.string.loading));
		dialog.setMessage(Road2Immortal.getResString(R.string.wait));
		
		// The WebView from the layout replaces the one created above and is stored statically, so
		// static methods such as loadUrl() reach the most recently constructed dialog's view.
		webView = (WebView) this.findViewById(R.id.webview);
		webView.setBackgroundColor(0xffaaaaaa);
		webView.setVisibility(View.VISIBLE);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);  
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);	
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE); 
		webView.setDownloadListener(new DownloadListener() {  
            @Override  
            public void onDownloadStart(String url, String userAgent,  String contentDisposition, String mimetype, long contentLength) {  
            	 
            	dm = (DownloadManager) Road2Immortal.context.getSystemService(Context.DOWNLOAD_SERVICE);
            	Uri uri = Uri.parse(url);
            	DownloadManager.Request request = new DownloadManager.Request(uri);              
            	request.setVisibleInDownloadsUi(true);
            	request.setTitle("神仙道");
            	request.setDescription("玩命更新中...");
            	request.setShowRunningNotification(true);
            	
            	// The id is kept so the receiver can ignore completions of any other download.
            	lastDownloadId = dm.enqueue(request);
            	IntentFilter filter = new IntentFilter();
            	filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        		filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        		unregistDownloadReceiver(); // only the latest download (lastDownloadId) is awaited
        		receiver = new DownloadReceiver();
            	Road2Immortal.context.registerReceiver(receiver, filter);
               
            }
        });
		webView.setWebChromeClient(new XDWebChromeClient(){		
			// Acts only while dialog_ is showing, so dialog_ must have been set through
			// instance(); a progress of 40 shows the loading indicator (no-op if already shown)
			// and 100 dismisses it.
			public void onProgressChanged(WebView view, int progress){
				System.out.println("loading progress >>> "+progress);
				if(dialog_.isShowing()){
					if(progress>=100){
						dismissDialog();
					}else{
						showProgressDialog();
					}
				}			
	        }
		});
		webView.setWebViewClient(new WebViewClient(){
			
			
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// These six prefixes are handled entirely by AccountCenter_XD, whose return value
				// decides whether WebView loads the URL, so none of them reach the branches below.
				if (url.startsWith("iossxd:account:login:success") || url.startsWith("sxda:account:login:success") || url.startsWith("iossxd:account:centre:close") || url.startsWith("sxda:account:centre:close") || url.startsWith("sxda:account:open_safari") || url.startsWith("sxda:account:purchased"))
				{
					return AccountCenter_XD.instance().shouldOverrideUrlLoading(view, url, PIAccountKitDelegateXD.instance());
				}
				
				boolean flag = false;
				String original_url = PIWebDialog.webView.getOriginalUrl();
				// Reached only by a close URL with some other prefix, such as
				// "xyz:account:centre:close"; a logged-out user is prompted to log in, a logged-in
				// one has the URL reported to native code, and the dialog closes either way.
				if (url.contains(":account:centre:close"))
				{
					if (!PIAccountKitDelegateXD.instance().is_login())
					{
						AccountCenter_XD.alertUserToLogin(Road2Immortal.getResString(R.string.welcome),Road2Immortal.getResString(R.string.account_logintogeme), true);
					}
					else {
						PIJniCommon.webviewCallbackLoadUrl(url.getBytes(), (original_url == null ? "" : original_url).getBytes());
					}
					closeWebView();
					flag = true;
				}
				else if ((url.startsWith("iossxd:")) || (url.startsWith("sxda:")))
				{
					if (! url.startsWith("sxda:account:open_safari")) {
						closeWebView();
					}
					// The exit URL also logs out and sends LOGIN to the main activity's handler
					// before the URL is reported.
					if (url.equals("sxda:account:exit")) {
						PIAccountKitDelegateXD.instance().logout();
						((Road2Immortal)Road2Immortal.context).mainhandler.sendEmptyMessage(Road2Immortal.LOGIN);
					}
					
					// a page that has loaded nothing yet has no original URL
					PIJniCommon.webviewCallbackLoadUrl(url.getBytes(), (original_url == null ? "" : original_url).getBytes());
					if (url.startsWith("sxda:account:purchased")){
						closeWebViewAndDialog();
					}
					flag = true;
				}
				else {
					// Ordinary URLs are loaded in this same WebView, and native code hears of the
					// navigation only when the current page has an original URL.
					view.loadUrl(url);
					if (original_url != null && url != null){
						PIJniCommon.webviewCallbackLoadUrl(url.getBytes(), original_url.getBytes());
					}
					flag = true;
				}
				
				// Every branch sets flag to true, so WebView never loads an intercepted URL on its
				// own.
				return flag;
			}

			public void onReceivedSslError (WebView view,SslErrorHandler handler,SslError error){
				// Cancelling the handler stops the load, so a page with a certificate error is not
				// shown.
				handler.cancel();
			}
			
			public void onPageStarted(WebView view,String url,Bitmap favicon){
				super.onPageStarted(view,url,favicon);
				System.out.println("///// loading url >>> "+url);
			}
		});
	}
	/**
	 * Lazily creates the shared dialog on Road2Immortal.context with the dialog style; the static
	 * show and close methods go through here or through dialog_.
	 */
	public static PIWebDialog instance(){
		if(dialog_==null){
			dialog_ = new PIWebDialog(Road2Immortal.context, R.style.dialog);
		}
		return dialog_;
	}
	private void showProgressDialog(){
		if(dialog!=null && (!dialog.isShowing())){
			dialog.show();
		}
	}
	private void dismissDialog(){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	/**
	 * Creates and shows the dialog if needed before loading; like other view calls this must run
	 * on the UI thread.
	 */
	public static void loadUrl(String url_str) {
		url = url_str;
		if(!instance().isShowing()){
			instance().show();
		}
		isWebDialogShow = true;
		webView.loadUrl(url);
	}

	/**
	 * Never creates the dialog, and clears isWebDialogShow even if nothing was showing.
	 */
	public static void closeWebView() {
		if (dialog_ != null && dialog_.isShowing()) {
			instance().dismiss();
		}
		isWebDialogShow = false;
	}

	public static void closeWebViewAndDialog(){
		if (dialog_ != null){
			if (dialog_.isShowing()) {
				instance().dismiss();
			}
			instance().dismissDialog();
		}
		isWebDialogShow = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back, menu and search keys are consumed while the user is not logged in
		if(keyCode == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_MENU||keyCode == KeyEvent.KEYCODE_SEARCH){
			// When logged in, false is returned without calling super, so this method leaves these
			// keys unconsumed.
			if(PIAccountKitDelegateXD.instance().is_login()){
				return false;
			}else{
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private class XDWebChromeClient extends WebChromeClient {
		/**
		 * Replaces the WebView's own alert with a native AlertDialog showing the page's message;
		 * result.confirm() is called at once, so the script resumes without waiting for OK, and
		 * returning true marks the alert as handled.
		 */
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					view.getContext());
			builder.setTitle(Road2Immortal.getResString(R.string.account_tip)).setMessage(message)
					.setPositiveButton(Road2Immortal.getResString(R.string.ok), null);
			OnKeyListener nonBackKey = new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					return false;
				}
			};
			builder.setOnKeyListener(nonBackKey);

			AlertDialog dialog = builder.create();
			dialog.show();
			result.confirm();
			return true;
			
		}
	}


	private DownloadManager dm;
	/**
	 * Stays -1 until the first download is queued.
	 */
	private long lastDownloadId = -1;
	/**
	 * Static, so unregistDownloadReceiver() reaches it from a static context and a new download
	 * replaces the receiver left by any earlier instance.
	 */
	private static DownloadReceiver receiver;
	class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				long downloadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				
				if (downloadId == lastDownloadId) {
					
					Intent installIntent = new Intent();
					installIntent.setAction(Intent.ACTION_VIEW);
					installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(lastDownloadId);
					
					Cursor c = dm.query(query);
					Uri uri = null;
			        // Scans every row and column for a non-null local filename; a failed download
			        // has none, so uri stays null and no install is started, and with several rows
			        // the last match wins.
			        while(c.moveToNext()) {
			        
			            for(int i=0;i<c.getColumnCount();i++) {
			                if(c.getColumnName(i).equals(DownloadManager.COLUMN_LOCAL_FILENAME) && c.getString(i) != null) {//下载失败时没有文件名
			                    uri = Uri.fromFile(new File(c.getString(i)));//获取文件名
			                }
			            }
			        }
			        c.close();
					
					 installIntent.setDataAndType(uri,
		                        "application/vnd.android.package-archive");//设置intent的数据类型为apk安装包
					 if (uri != null)
						 Road2Immortal.context.startActivity(installIntent);
					
					// The receiver unregisters itself after its download completes, but the static
					// field still holds it, so a later unregistDownloadReceiver() call may meet an
					// already unregistered receiver.
					Road2Immortal.context.unregisterReceiver(receiver);//注销广播接收器
				}
			}else if(action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)){
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				System.out.println("download clicked id:"+id);
			}
		}
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is no longer
	 * registered, as after a completed download, so any exception is swallowed here.
	 */
	public static void unregistDownloadReceiver(){
		if(receiver!=null){
			try{
				Road2Immortal.context.unregisterReceiver(receiver);//注销广播接收器
			}catch(Exception exc){}
		}
	}


}
