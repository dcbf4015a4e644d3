/*
 * A WebView that turns on JavaScript and file and content access, and installs a chrome client
 * that answers a page's file-input request by launching a chooser through an ActivityLauncher. The
 * host must pass activity results back to onActivityResult. There the stored callback receives the
 * chosen file, or null on cancel, and is cleared. The array callback uploadMessage goes with
 * REQUEST_SELECT_FILE and is used from LOLLIPOP on; the single-Uri callback mUploadMessage goes
 * with FILECHOOSER_RESULTCODE and is used on older versions.
 */
package com.alvinor.inapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

public class SmartWebView extends WebView {
    public static final int FILECHOOSER_RESULTCODE = 10;
    public static final int REQUEST_SELECT_FILE = 100;

    /**
     * Pending page callback for a file input. It is answered once and then set back to null.
     */
    public ValueCallback<Uri[]> uploadMessage;
    private ActivityLauncher activityLauncher;

    public SmartWebView(Context context, ActivityLauncher launcher) {
        super(context);
        this.activityLauncher = launcher;
        init();
    }

    /**
     * Only the public two-argument constructor stores a launcher and calls init; these
     * constructors do neither.
     */
    private SmartWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private SmartWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private class SmartWebChromeClient extends WebChromeClient {
        /**
         * Any earlier pending callback is answered with null before the new one is stored. This
         * opens a generic GET_CONTENT chooser, falls back to the page's own chooser intent if that
         * throws, and clears the pending callback and returns false if both fail.
         */
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            Log.d("__sampledev", "onShowFileChooser ");

            uploadMessage = filePathCallback;
            Intent intent = fileChooserParams.createIntent();

            try {
                openFileChooser(filePathCallback);
                return true;
            } catch (ActivityNotFoundException e) {
                try {
                    activityLauncher.startActivityForResult(intent, REQUEST_SELECT_FILE);
                    return true;
                } catch (ActivityNotFoundException e1) {
                    Toast.makeText(getActivity().getApplicationContext(), "=( huina", Toast.LENGTH_LONG).show();
                    uploadMessage = null;
                    Toast.makeText(getActivity().getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
            }    
        }

        /**
         * Single-Uri variant: it stores mUploadMessage and uses FILECHOOSER_RESULTCODE, which the
         * older branch of onActivityResult expects.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.d("__sampledev", "openFileChooser with 3 Params FUNC");
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(ALLOWED_FILES);
            activityLauncher.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        protected void openFileChooser(ValueCallback<Uri[]> uploadMsg) {
            Log.d("__sampledev", "openFileChooser with 1 Param");
            uploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(ALLOWED_FILES);
            activityLauncher.startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_SELECT_FILE);
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    /**
     * Accepts any MIME type in the chooser.
     */
    private static final String ALLOWED_FILES = "*/*";
    private ValueCallback<Uri> mUploadMessage;

    private void init() {
        setWebChromeClient(new SmartWebChromeClient());

        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Zoom starts off here; the dialog fragment may enable built-in zoom afterwards from its
        // options.
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webSettings.setAllowContentAccess(true);
    }

     private Activity getActivity() {
        // Assumes the view was created with an Activity context; any other context makes this cast
        // throw ClassCastException.
        return (Activity) getContext();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.d("__sampledev", "onActivityResult");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (requestCode != REQUEST_SELECT_FILE) 
                return;
            if (uploadMessage == null) {
                Log.d("__sampledev", "null == this.uploadMessage ");
                return;
            }

            Log.d("__sampledev", "onActivityResult 100");
            // parseResult turns a cancelled or empty result into null, so the page's input is
            // always answered.
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            uploadMessage = null;

        } else{

            if(requestCode == FILECHOOSER_RESULTCODE ) {
                Log.d("__sampledev", "onActivityResult 10");
                if (null == this.mUploadMessage) {
                    Log.d("__sampledev", "null == this.mUploadMessage ");
                    return;
                }
                // Null is delivered when the chooser was cancelled or returned no data.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                Log.d("__sampledev", "result : " + result);
                this.mUploadMessage.onReceiveValue(result);
                this.mUploadMessage = null;
            }else
                Toast.makeText(getActivity().getApplicationContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Returning true makes the view report itself as a text editor, so the input method can
        // attach to it.
        return true;
    }
}
