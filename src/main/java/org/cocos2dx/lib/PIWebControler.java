/*
 * Relays web dialog requests onto a single Handler: loadUrl() and closeWebView() post ACT_LOAD or
 * ACT_EXIT, and the handler calls loadUrl_h() or closeWebView_h(), which forward to PIWebDialog.
 * init() creates the handler, binding it to the calling thread's looper, so it should run first on
 * the thread meant to own the dialog; unknown codes are ignored.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Message;

import com.sollera.ios.sxd.PIWebDialog;

public class PIWebControler 
{
    static final int ACT_LOAD = 1;
    static final int ACT_EXIT = 2;
    
    static Handler mHandler;

    public static Handler instancehandler() {
        if (mHandler == null) {
            mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case ACT_LOAD:
                            loadUrl_h((String)msg.obj);
                        break;
                        case ACT_EXIT:
                            closeWebView_h();
                        break;
                    }
                    
                    return false;
                }
            });
        }
        return mHandler;
    }
    
    public static void init()
    {
        instancehandler();
    }
    
    public static void loadUrl(String url)
    {
        Message msg = new Message();
        msg.what = ACT_LOAD;
        msg.obj = url;
        
        instancehandler().sendMessage(msg);
    }
    
    /**
     * Runs on the handler's thread; callers on other threads should use loadUrl().
     */
    public static void loadUrl_h(String url)
    {
        PIWebDialog.loadUrl(url);
    }
    
    public static void closeWebView_h()
    {
        PIWebDialog.closeWebView();
    }

    // close
    public static void closeWebView()
    {
        instancehandler().sendEmptyMessage(ACT_EXIT);
    }
}
