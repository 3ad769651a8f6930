/*
 * Hosts a configured WebView that loads a URL passed by intent and sends some link types to other
 * apps. onCreate sets up the WebView's JavaScript, DOM storage, database, geolocation and zoom
 * with hidden zoom buttons, then calls init. init takes the title and URL from fields already set
 * or from intent extras, and installs the page client and the chrome client. It shows a progress
 * dialog and starts loading. The page client hides that dialog when a page finishes and shows a
 * reload overlay on error. finish() walks back through page history before the activity really
 * closes.
 */
package com.drarerel.ecsh;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ZoomButtonsController;

import com.drarerel.ecsh.R;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.LogFormat;
import com.drarerel.ecsh.component.MyActivity;
import com.drarerel.ecsh.component.ProDialog;

import java.lang.reflect.Field;
import java.net.URLDecoder;

public class WebActivity extends MyActivity implements View.OnClickListener{
    /**
     * If a subclass sets title or url before init runs, that value wins over the intent extras.
     */
    protected String title;
    protected String url;
    private LinearLayout layoutReload;
    private ImageView imgReload;
    protected WebView webView;
    
    /**
     * Optional bottom bar with back, reload and forward buttons; the layout may omit it, so init
     * checks for null.
     */
    protected RelativeLayout webViewController;
    
    /**
     * Holds the last tel: URL so the dialog's call button can dial it; each new tel: link
     * overwrites it.
     */
    private String phone = "";
    
    /**
     * Set to true after a page finishes loading; nothing in this class sets it back to false.
     */
    protected boolean finished = false; 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutReload = (LinearLayout) findViewById(R.id.layoutReload);
        imgReload = (ImageView) findViewById(R.id.imgReload);
        // The reload overlay stays hidden until onReceivedError shows it.
        layoutReload.setVisibility(View.INVISIBLE);
        imgReload.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // The overlay is hidden before reloading, so it only comes back if the reload
                // fails too.
                layoutReload.setVisibility(View.INVISIBLE);
                webView.reload();
            }
            
        });
        
        webView = (WebView)findViewById(R.id.mWebView);
        // A transparent background lets whatever is behind the WebView in the layout show through.
        webView.setBackgroundColor(getResources().getColor(R.color.transparent));
        webView.getSettings().setJavaScriptEnabled(true);

        // 启用数据库
        webView.getSettings().setDatabaseEnabled(true);
        
        // 设置定位的数据库路径
        String dir = this.getApplicationContext().getDir("database",Context.MODE_PRIVATE).getPath();
        // 启用地理定位
        webView.getSettings().setGeolocationEnabled(true);
        // Geolocation data is kept in the app's private "database" directory.
        webView.getSettings().setGeolocationDatabasePath(dir);
        
        webView.getSettings().setDomStorageEnabled(true);
        
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        try {
            // Built-in zoom stays on so pinch works, but the buttons are hidden: API 11 and later
            // can call setDisplayZoomControls, and older versions fall back to reflection.
            if (Build.VERSION.SDK_INT > 10) {
                webView.getSettings().setDisplayZoomControls(false);
            } else {
                setZoomControlGone(webView);
            }
        } catch (Exception e) {
            // Any failure is only logged; the page still loads, though zoom buttons may show.
            Log.e("ecshdata","异常");
        }
        
        webView.setDownloadListener(new WebViewDownLoadListener());
        
        init();
    }

    /**
     * Puts a new ZoomButtonsController whose zoom controls are GONE into the WebView's private
     * mZoomButtonsController field. If the field is missing or can't be set, the stack trace is
     * printed and the default controls stay.
     */
    public void setZoomControlGone(View view) {
        Field field;
        try {
            field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);

            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
                    view);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(view, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
    
    protected void init(){
        // The one-argument form leaves the top-right button in its default visibility.
        init(false);
    }
    
    protected void init(boolean showRightBtn){
        Intent intent = getIntent();
        title = title == null ? intent.getStringExtra("title") : title;
        this.setHeader(title);
        // The top-left button calls the overridden finish(), so it steps back through page history
        // before it closes the activity.
        topMenu.topMenuLeft.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
            
        });
        if(showRightBtn)
            topMenu.topMenuRight.setVisibility(View.VISIBLE);
        if(url == null)
            url = intent.getStringExtra("url");
        // With no "url" extra, or an empty one, the URL is built from parts: for a host H, an
        // extra "str" of "/a" and a ukey K, it becomes H + "/a/ukey/" + K.
        if(url == null || url.equals("")){
            url = Common.getHostName() + intent.getStringExtra("str") + "/ukey/" + Common.getUkey(this);
        }
        
        webView.requestFocus(View.FOCUS_DOWN);
        
        WebSettings set = webView.getSettings();
        // Sets the user agent to its own current value, which is then logged.
        set.setUserAgentString(set.getUserAgentString());
        Log.v(LogFormat.tag, set.getUserAgentString()+LogFormat.e());
        
        // The chrome client answers geolocation prompts and swaps fullscreen custom views in and
        // out.
        webView.setWebChromeClient(m_chromeClient);

        webView.setWebViewClient(new WebViewClient(){
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the WebView does not load the URL itself.
                boolean rs = true; 
                // A tel: link needs confirmation in a dialog before ACTION_CALL dials the number
                // kept in phone.
                if (url.startsWith("tel:")) { 
                    phone = url;
                    AlertDialog.Builder  builder = new AlertDialog.Builder(WebActivity.this);
                    builder.setTitle(R.string.tip);
                    builder.setMessage("确定要拨打吗？");
                    builder.setPositiveButton(R.string.Call, new DialogInterface.OnClickListener() { 

                        @Override 
                        public void onClick(DialogInterface dialog, int which) { 
                            Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(phone)); 
                            startActivity(intent); 
                        }
                    
                    }); 
                    
                    builder.setNegativeButton(R.string.Cancel, null);
                    
                    AlertDialog ad = builder.create();
                    ad.show();
                } else if (url.startsWith("sms:")){
                    // The URL is decoded and then its prefix is cut off: "sms:?body=hi" gives "hi"
                    // after ten characters are removed, and "sms:123" gives "123" after four.
                    String content = URLDecoder.decode(url);
                    
                    if(content.indexOf("sms:?body=") > -1)
                        content = content.substring(10);
                    else
                        content = content.substring(4);
                    
                    Intent intent= new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("sms_body", content);
                    intent.setType("vnd.android-dir/mms-sms");
                    startActivity(intent);
                } else if (url.startsWith("mailto:")){
                    // mailto: links are consumed with nothing started, so the WebView stays on the
                    // current page.
                    rs = true;
                    
                } else if (url.startsWith("mqqwpa:") 
                        || url.startsWith("http://wpa.qq.com/") 
                        || url.startsWith("http://www.myapp.com/")
                        || url.startsWith("http://a.myapp.com/")){
                    // These schemes and hosts open in an external app through ACTION_VIEW instead
                    // of inside the WebView; without such an app a toast says so.
                    Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url)); 
                    try {
                        startActivity(i); 
                    } catch (ActivityNotFoundException e) {
                        showToast("没有可以打开该链接的应用");
                    }
                } else { 
                    // Any other URL goes to the default WebViewClient behaviour, which returns
                    // false so the WebView loads it itself.
                    rs = super.shouldOverrideUrlLoading(view, url); 
                } 
                return rs; 
            } 
            
            @Override 
            public void onPageStarted(WebView view, String url, Bitmap favicon) { 
                Log.e("ecsh", "onPageStarted开始"); 
                super.onPageStarted(view, url, favicon); 
                // The progress dialog is shown for every page start and hidden by onPageFinished
                // or onReceivedError.
                showProgressDialog();
                
            } 
         
            @Override 
            public void onPageFinished(WebView view, String url) { 
                Log.e("ecsh", "onPageFinished结束"); 
                super.onPageFinished(view, url); 
                hideProgressDialog();
                finished = true;
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("ecsh", "onPageFinished错误"); 
                hideProgressDialog();
                // Shows the overlay whose image reloads the page when tapped.
                layoutReload.setVisibility(View.VISIBLE);
                showToast("数据加载失败，请点击刷新按钮重试！");
                
            }
            
        });
        
        // The dialog is shown before loadUrl so it is visible during the first load, before
        // onPageStarted fires.
        progressDialog = ProDialog.setProgressDialog(this);
        progressDialog.show();

        Log.e("ecshdata", "WebView url:"+url);
        
        webView.loadUrl(url);
        
        webViewController = (RelativeLayout)findViewById(R.id.webViewController);
        if(webViewController != null){
            // The bar is shown only when the intent extra "showViewController" is true.
            if(intent.getBooleanExtra("showViewController", false)){
                showViewController();
            }else{
                webViewController.setVisibility(View.INVISIBLE);
                // Setting the height to 0 as well as INVISIBLE collapses the bar so it takes up no
                // space.
                webViewController.getLayoutParams().height = 0;
            }
        }
    }

    /**
     * Makes the bar visible and routes its three buttons to this activity's onClick.
     */
    protected void showViewController(){
        webViewController.setVisibility(View.VISIBLE);
        ImageButton btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        ImageButton btnReload = (ImageButton)findViewById(R.id.btnReload);
        btnReload.setOnClickListener(this);
        ImageButton btnForward = (ImageButton)findViewById(R.id.btnForward);
        btnForward.setOnClickListener(this);
    }

    /**
     * 处理浏览器底部导航回退、刷新、前进事件
     */
    @Override
    public void onClick(View v) {
        // Clicks from views with other ids fall through without effect.
        switch (v.getId()) {
        case R.id.btnBack:
            webView.goBack();
            break;
        case R.id.btnReload:
            webView.reload();
            break;
        case R.id.btnForward:
            webView.goForward();
            break;
        }
    }

    @Override
    public void finish() {
        // While the WebView has history, finish() only steps back one page; the activity closes
        // only from the first page.
        if(webView.canGoBack()){
            webView.goBack();
        }else {
            super.finish();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // If the WebView at runtime has no onPause method, the error is logged and the activity
        // still pauses.
        try {
            webView.onPause();
        }catch (NoSuchMethodError e2){
            Log.e("ecshdata","Error:"+NoSuchMethodError.class.getSimpleName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            webView.onResume();
        }catch (NoSuchMethodError e2){
            Log.e("ecshdata","Error:"+NoSuchMethodError.class.getSimpleName());
        }
    }

    private WebChromeClient m_chromeClient = new WebChromeClient() {
        // The fullscreen view now shown in the WebView's place, and the callback used to tell the
        // WebView when it is hidden.
        private View myView = null;
        private CustomViewCallback myCallback = null;
        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                final GeolocationPermissions.Callback callback) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
            builder.setTitle(R.string.tip);
            builder.setMessage(origin + " 请求获取您的位置信息，是否允许？");
            builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The third argument false means the choice is not kept, so the site asks
                    // again next time.
                    callback.invoke(origin, true, false);
                }

            });
            builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, false, false);
                }

            });
            // The dialog can't be dismissed without an answer, so the callback always gets one.
            builder.setCancelable(false);
            builder.create().show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // If a custom view is already held, the callback is told it was hidden and cleared,
            // and the new view is not shown. Otherwise the WebView is removed from its parent and
            // the custom view takes its place.
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
            } else {
                ViewGroup parent = (ViewGroup) webView.getParent();
                parent.removeView(webView);

                parent.addView(view);

                myView = view;
                myCallback = callback;

            }

        }

        @Override
        public void onHideCustomView() {
            // Puts the WebView back into the custom view's parent and tells the callback, if one
            // is still held, that the view is hidden.
            if (myView != null) {

                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                }

                ViewGroup parent = (ViewGroup) myView.getParent();
                parent.removeView(myView);
                parent.addView(webView);
                myView = null;
            }
        }

    };
    
    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the reference is cleared, and the WebView is destroyed
        // with the activity.
        hideProgressDialog();
        progressDialog = null;
        webView.destroy();
        super.onDestroy();
    }
    
    @Override
    public int getContentView() {
        // The layout must hold mWebView, layoutReload and imgReload; webViewController and its
        // buttons are looked up only when present.
        return R.layout.activity_web;
    }
    
    /**
     * Passes any download url to whichever app handles ACTION_VIEW, or says by a toast that none
     * does. User agent, mime type and length are ignored.
     */
    private class WebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast("没有可以打开该链接的应用");
            }
        }
    }

}
