/*
 * Opens a web page for this device in a WebView. It sets the nav bar title and background, turns
 * on JavaScript and keeps link navigation inside the WebView. When a load fails, it replaces the
 * page with a short notice and shows an alert.
 */
package com.cybero.iscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cybero.iscore.util.Utility;

/**
 * Shows the online admin website for this device in a WebView.
 */
public class AdminWebsite extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adminwebsite);

        TextView navbarTitle = (TextView) findViewById(R.id.navbar_title);
        navbarTitle.setText(R.string.mm_admin_website);

        ViewGroup navbar = (ViewGroup) findViewById(R.id.navbar);
        navbar.setBackgroundResource(R.drawable.gradient1);

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load each clicked link itself, so navigation
                // stays on this screen.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the failed page so that the WebView's own error page is not left behind
                // the dialog.
                view.loadData("<i>Verify internet connection and try again.</i>", "text/html; charset=UTF-8", null);

                new AlertDialog.Builder(AdminWebsite.this).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Page Load Error").setMessage("The admin website requires a working internet connection. Please try again later.")
                        .setNegativeButton(R.string.ok, null).show();
            }
        });

        // The query parameter c carries Utility.getDeviceId(), so the page requested depends on
        // this device.
        webView.loadUrl("http://" + AppDelegate.SERVER_URL + "/my2/index.php?c=" + Utility.getDeviceId());
    }
}
