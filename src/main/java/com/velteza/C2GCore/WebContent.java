package com.velteza.C2GCore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Shows a WebView. mHistory names the mode to return to on Back once the WebView has no history of
 * its own.
 */
public class WebContent extends Mode
{
    public static final String KEY_HISTORY = "history";
    private WebView mWebView;
    private String mUrl;
    private String mHistory;
    private WebViewClient mClient;
    private Bundle mArgs;
    private boolean mReloading;

    public WebContent(Host host, Drawable background, String label,
            WebViewClient client, String url)
    {
        this(host, background, label, client, url, R.layout.web_content);
    }
    
    public WebContent(Host host, Drawable background, String label,
            WebViewClient client, String url, int layoutId)
    {
        this(host, label, layoutId);
        mUrl = url;
        mClient = client;
        getView().setBackgroundDrawable(background);
    }
    
    /**
     * Leaves mUrl and mClient null, so load sets no client and loads no page.
     */
    public WebContent(Host host, String label, int layoutId)
    {
        super(host, label, layoutId);
    }
    
    /**
     * Returns the screen width as a percentage of 320 px, for example 480 gives 150 and 240 gives
     * 75. intValue truncates, so 540 gives 168 rather than 168.75.
     */
    private int getScale()
    {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        // based on an optimal width/scale of 320 ->
        Double val = new Double(width)/new Double(320);
        val = val * 100;
        return val.intValue();
    }
    
    public void loadUrl(String url)
    {
        mWebView.loadUrl(url);
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void load()
    {
        mWebView = (WebView) getView().findViewById(R.id.content);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // the following three turn on auto-zoom when either the title page or linked pages are loaded
        CompatibilityHelper.setLoadWebViewOverviewMode(mWebView, true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
        mWebView.setWebViewClient(mClient);
        mWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                // The start page that hide loaded again is in place now, so the pages before it
                // are cleared from the history.
                if (progress == 100 && mReloading)
                {
                    mReloading = false;
                    view.clearHistory();
                }
            }
        });
        // enable dom storage through reflection, where available
        WebSettings settings = mWebView.getSettings();
        try
        {
            Class[] setDomStorageEnabledSignature = { boolean.class };
            // Looked up by reflection, so this still runs where the method doesn't exist; a
            // failure only turns off DOM storage.
            Method setDomStorageEnabled = settings.getClass().getMethod("setDomStorageEnabled", setDomStorageEnabledSignature);
            setDomStorageEnabled.invoke(settings, true);
        }
        catch (NoSuchMethodException e)
        {
            Log.w("C2G", "DOM storage not available for WebView");
        } catch (InvocationTargetException e)
        {
            // ignored, DOM storage is optional
        } catch (IllegalAccessException e)
        {
            // ignored, DOM storage is optional
        }
        
        // the following line is needed for zooming controls to appear - though they seem to not be usable except on tablet sized devices
        mWebView.getSettings().setSupportZoom(true);
        // seems to set the width of screen size large enough to warrant just the default zoom Level
        mWebView.setInitialScale(getScale());
        
        if(!TextUtils.isEmpty(mUrl)) mWebView.loadUrl(mUrl);
        View header = getView().findViewById(R.id.header);
        if(header != null)
        	header.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getHost().setCurrentMode("contact", null);
				}
			});
    }
    
    @Override
    public void show(Bundle args)
    {
        super.show(args);
        if (args != null)
        {
            // mArgs is set whenever mHistory is, because both come from the same args; onKeyDown
            // relies on this. mHistory is replaced only when the key is present.
            mArgs = args;
            if(args.containsKey(KEY_HISTORY)){
            	mHistory = args.getString(KEY_HISTORY);
            }
        }
        mWebView.requestFocus(View.FOCUS_DOWN);
    }

    @Override
    public void hide()
    {
        super.hide();
        // If the user navigated away, the start URL is loaded again and the history cleared, so
        // the next show begins at the start page with no Back history. The load runs on after
        // this, so the history is cleared once more when it has finished.
        if (mWebView.canGoBack())
        {
            mWebView.loadUrl(mUrl);
            mWebView.clearHistory();
            mReloading = true;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // WebView history is used first. After that, Back returns to the mode in mHistory and
            // passes on the args without the history key. mHistory is cleared, so a later Back is
            // not consumed.
            if (mWebView.canGoBack())
            {
                mWebView.goBack();
                consumed = true;
            }
            else if(!TextUtils.isEmpty(mHistory)){
            	mArgs.remove(KEY_HISTORY);
            	getHost().setCurrentMode(mHistory, mArgs);
            	mHistory = null;
            	consumed = true;
            }
        }
        return consumed;
    }
}
