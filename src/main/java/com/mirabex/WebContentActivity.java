/*
 * Shows a web page in a WebView with a close button and an optional share button. onCreate loads
 * the URL from CONTENT_URL with JavaScript on, and the WebViewClient hides the progress bar when a
 * page finishes. The share button is visible only when CONTENT_SHOW_SHARE is true. Pressing it
 * opens a dialog that sends the link by email or opens it in a browser. contentUrl is read once in
 * onCreate and reused by both share actions.
 */
package com.mirabex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mirabex.utils.ActivityTuner;
import com.mirabex.ui.Navigation;
import com.norvazo.utils.LayoutUtils;
import com.norvazo.utils.StringUtils;

public class WebContentActivity extends Activity {
    private WebView contentView;
    private ProgressBar progressBar;
    /**
     * Intent extra keys: the page URL to load, and whether to offer sharing.
     */
    public static final String CONTENT_URL = "content_url";
    public static final String CONTENT_SHOW_SHARE = "content_url_share";
    private ImageView imgClose;
    private ImageView imgShare;
    private String contentUrl;

    /**
     * Hides the progress bar after each finished page load; onPageStarted only calls the base
     * method and does not show the bar again.
     */
    private class CallbackWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTuner.Tune(this);
        setContentView(R.layout.webinfo_activity);

        Intent intent = getIntent();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        contentView = (WebView) findViewById(R.id.content);
        contentView.setBackgroundColor(Color.TRANSPARENT);

        contentUrl = intent.getStringExtra(CONTENT_URL);
        WebSettings webSettings = contentView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The client is set before loadUrl, so the first page's finish already hides the bar.
        // Having a WebViewClient also keeps followed links loading inside this view rather than
        // passing them to another app.
        contentView.setWebViewClient(new CallbackWebViewClient());
        contentView.loadUrl(contentUrl);

        // Both getters bind their click listeners on first call; the returned view is needed only
        // to hide the share button.
        getCloseButton();
        getShareButton();
        // Sharing is off unless the caller passes true.
        if (!intent.getBooleanExtra(CONTENT_SHOW_SHARE, false))
            getShareButton().setVisibility(View.GONE);
    }

    /**
     * Looks the view up and attaches its listener only on the first call, then returns the cached
     * view.
     */
    private ImageView getCloseButton() {
        if (imgClose == null) {
            imgClose = (ImageView) findViewById(R.id.close);
            imgClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View click) {
                    finish();
                }
            });
        }
        return imgClose;
    }

    private ImageView getShareButton() {
        if (imgShare == null) {
            imgShare = (ImageView) findViewById(R.id.share);
            imgShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View click) {
                    showShareDialog();
                }
            });
        }
        return imgShare;
    }

    /**
     * Builds a send intent with the mail MIME type, adding the recipient, subject and body only
     * when each is non-empty.
     */
    private void sendEmail(Context context, String addr, String subj, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        if (StringUtils.isNotEmpty(addr))
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{addr});
        if (StringUtils.isNotEmpty(subj))
            intent.putExtra(Intent.EXTRA_SUBJECT, subj);
        if (StringUtils.isNotEmpty(body))
            intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            // A chooser lets the user pick a mail app. If no app can handle the intent, a short
            // toast is shown instead.
            context.startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context,
                    "There are no email clients found.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void showShareDialog() {
        final View view = LayoutUtils.loadLayout(this, R.layout.sharedialog);
        final Dialog dialog = new AlertDialog.Builder(this)
                .setTitle("Options")
                .setView(view)
                .create();

        final Button email = ((Button) view.findViewById(R.id.email));
        email.setOnClickListener(new Button.OnClickListener() {
            @SuppressWarnings("synthetic-access")
            public void onClick(View click) {
                // No recipient is passed, so the user fills it in; the page URL becomes the
                // message body.
                sendEmail(WebContentActivity.this,
                        null,
                        getString(R.string.share_link_subj),
                        contentUrl);
                // Each action closes the dialog after starting its intent.
                dialog.dismiss();
            }
        });

        final Button browser = ((Button) view.findViewById(R.id.browser));
        browser.setOnClickListener(new Button.OnClickListener() {
            @SuppressWarnings("synthetic-access")
            public void onClick(View click) {
                Navigation.toBrowser(WebContentActivity.this, contentUrl);
                dialog.dismiss();
            }
        });

        // Full-screen flags on the dialog window keep the status bar hidden while the dialog is
        // open.
        dialog.getWindow().setFlags(
                LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        dialog.show();
    }
}
