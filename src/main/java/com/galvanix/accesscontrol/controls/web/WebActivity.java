/*
 * Shows the page named by the intent's "TARGET_URL" extra in a JavaScript-enabled WebView, with a
 * loading spinner and a done button that goes back. onCreate reads the extra and configures the
 * view and its client. onStart then loads the page, so it loads again each time the activity
 * becomes visible. The client intercepts link clicks: tel: links open VoiceClearanceActivity with
 * a call action when AppData reports a guard or SIP, and go to the system handler otherwise.
 * mailto: links go to the system, and any other link loads in place, with the spinner shown until
 * onPageFinished hides it.
 */
package com.galvanix.accesscontrol.controls.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.helpers.Logger;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.galvanix.openitemsdk.workitemlist.VoiceClearanceActivity;

public class WebActivity extends AppCompatActivity {
    private static final String TAG = "WebActivity";
    private WebView webview;
    private ProgressBar loading;
    private String targetUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);

        // Null when the extra is absent; onStart then loads nothing and the view stays blank.
        targetUrl = getIntent().getStringExtra("TARGET_URL");

        Button done = findViewById(R.id.btn_done);
        // The button is optional in the layout, so a missing one is skipped rather than failing.
        if (done != null)
            done.setOnClickListener(view -> onBackPressed());

        //Progress spinner
        loading = findViewById(R.id.progress_loading);

        //WebView setup
        webview = findViewById(R.id.webview);
        // A 1 percent starting scale, combined with overview mode and a wide viewport below, makes
        // pages open zoomed out to their full width.
        webview.setInitialScale(1);
        WebSettings webSettings = webview.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        
        webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Logger.d(TAG, "Processing webview url click: " + url);
                // Returning true below means the link was handled outside the WebView; falling
                // through to false lets the WebView load it itself.
                try {
                    if (url.startsWith("tel:")) {
                        // Guard is checked before SIP, but both branches build the same in-app
                        // call intent.
                        if (AppData.getInstance().isGuard()){
                            Intent intent = new Intent(WebActivity.this, VoiceClearanceActivity.class)
                                    .setAction("com.garbezo.openitemcore.ACTION_CALL")
                                    .setData(Uri.parse(url));
                            startActivity(intent);
                        }
                        else if (AppData.getInstance().isSIPEnabled()){
                            Intent intent = new Intent(WebActivity.this, VoiceClearanceActivity.class)
                                    .setAction("com.garbezo.openitemcore.ACTION_CALL")
                                    .setData(Uri.parse(url));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                        return true;
                    } else if (url.startsWith("mailto:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                       return true;
                    }
                    // The spinner is shown only for links the WebView loads itself; onPageFinished
                    // hides it again.
                    loading.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // A failure such as no app to handle the intent, or a null url, ends here and
                    // returns false, so the WebView then tries to load the URL itself.
                    Logger.e(TAG, "shouldOverrideUrlLoading", e, true);
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                Crashlytics.getInstance().log(Log.DEBUG, TAG, "Finished loading URL: " + url);
                loading.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (targetUrl != null) {
            // The spinner is hidden before this load starts; only link clicks passing through the
            // client show it.
            loading.setVisibility(View.GONE);
            if (webview != null)
                webview.loadUrl(targetUrl);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
