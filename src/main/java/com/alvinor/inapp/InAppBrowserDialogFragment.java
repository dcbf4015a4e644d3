/*
 * Shows a full-screen dialog that hosts a SmartWebView, loads either an HTML string or a URL taken
 * from the fragment arguments, and can add a top bar with a close button, a title and back/forward
 * history buttons. onAttach reads the display options and density, and onCreateDialog and its
 * builder methods depend on them, so attaching must come before the dialog is built. The inner
 * WebViewClient sends phone, message, mail, intent and store links to other apps and turns
 * inappbrowserbridge links into UnityBridge events. It also reports page start, finish and errors
 * through UnityBridge and refreshes the history buttons. Dismissing destroys the web view and
 * sends a Closed event, and activity results are passed on to the web view for file uploads.
 */
package com.alvinor.inapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

/**
 * Implements ActivityLauncher and is passed to SmartWebView as the launcher, so file-chooser
 * activities are started through this fragment and their results arrive in this fragment's
 * onActivityResult.
 */
public class InAppBrowserDialogFragment extends DialogFragment implements ActivityLauncher {

    /**
     * Returning true from shouldOverrideUrlLoading stops the WebView from loading the URL itself;
     * false lets it navigate normally.
     */
    private class InAppWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String protocol = Uri.parse(url).getScheme();
            // getScheme returns null for strings with no scheme, so an empty string is used
            // instead and the equals checks below cannot throw.
            if(protocol == null) protocol = "";

            // Matched by prefix on the raw URL and handed to any ACTION_VIEW handler. A missing
            // handler is only logged, and true is returned either way, so the WebView never tries
            // to load these schemes.
            if(url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:"))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Log.e("InAppBrowser", "No app for " + url, ex);
                }
                return true;
            }

            if (url.startsWith("intent://")) {
                try {
                    Context context = view.getContext();
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                    if (intent != null) {
                        // Adding BROWSABLE and clearing the component and selector leaves only
                        // action, data and categories for matching, so a link cannot name one
                        // exact activity to launch.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // Stops the current navigation before either switching apps or loading the
                        // fallback page.
                        view.stopLoading();

                        PackageManager packageManager = context.getPackageManager();
                        // The handler is checked with MATCH_DEFAULT_ONLY before startActivity, so
                        // the launch only happens when some default-category activity resolves.
                        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (info != null) {
                            context.startActivity(intent);
                        } else {
                            // When no app matches, the page named in the browser_fallback_url
                            // extra is loaded in this WebView instead.
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            view.loadUrl(fallbackUrl);
                        }

                        return true;
                    }
                } catch (URISyntaxException e) {
                    // A parse failure is only logged. Control falls through the checks below and
                    // ends at return false, so the WebView handles the URL.
                    Log.e("InAppBrowser", "Can't resolve intent://", e);
                }
            }

            if(protocol.equals("market"))
            {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                }
                catch(ActivityNotFoundException ex) {
                    Uri uri = Uri.parse(url);
                    view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                    return true;
                }
            }

            else if(protocol.equals("inappbrowserbridge"))
            {
                // protocol for unity between webview and unity; like callback for unity
                try {
                    String decodedUrl = URLDecoder.decode(url, "UTF-8");
                    String bridgedText = decodedUrl.replaceFirst (Pattern.quote ("inappbrowserbridge://"), "");
                    UnityBridge.sendEvent(UnityBridge.EventType.JSCallback, bridgedText);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // True even after a decoding failure, so bridge URLs are never loaded as pages.
                return true;
            }
            else if(url.startsWith("mailto:"))
            {
                // ACTION_SENDTO with the mailto URI lets mail apps take it; a missing handler is
                // only logged.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException ex) {
                    Log.e("InAppBrowser", "No app for " + url, ex);
                }
                return true;
            }

            // Anything not handled above, such as http and https, is loaded by the WebView.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Refreshed at start as well as at finish, because history can change as soon as a new
            // navigation begins.
            setHistoryButtonStatus();
            UnityBridge.sendEvent(UnityBridge.EventType.StartedLoading, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mProgressBar != null) {
                // The spinner is shown once, in createWebView, and onPageStarted never shows it
                // again. It therefore covers only the first load and is hidden at each finish.
                setProgressBarVisibility(false);
            }
            UnityBridge.sendEvent(UnityBridge.EventType.FinishedLoading, url);
            setHistoryButtonStatus();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Older error callback: the failing URL and description go to UnityBridge without
            // filtering.
            UnityBridge.sendLoadingErrorEvent(failingUrl, description);
            setHistoryButtonStatus();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // This overload forwards only failures of non-main-frame requests. The SDK check
            // guards isForMainFrame and getDescription, which need API 23, while the history
            // buttons are refreshed in every case.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !request.isForMainFrame()) {
                UnityBridge.sendLoadingErrorEvent(request.getUrl().toString(), error.getDescription().toString());
            }
            setHistoryButtonStatus();
        }
    }

    /**
     * Argument key for the page URL. It is used when EXTRA_HTML is absent and is also passed to
     * getPageTitle for the header label.
     */
    public static final String EXTRA_URL = "extra_url";
    /**
     * Argument key for the parcelable DisplayOptions that drive every layout and WebView setting
     * here.
     */
    public static final String EXTRA_DISPLAY_OPTIONS = "extra_display_options";
    /**
     * Argument key for an HTML string; when present it is loaded instead of the URL.
     */
    public static final String EXTRA_HTML = "extra_html";

    /**
     * Cached in onAttach. Several methods still read a fresh copy through getDisplayOptions.
     */
    private DisplayOptions displayOptions;
    private SmartWebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * The history buttons stay null when the top bar or the history buttons are hidden;
     * setHistoryButtonStatus checks for this.
     */
    private Button historyBack;
    private Button historyForward;

    /**
     * Screen density factor used to turn dp-valued options into pixels, e.g. 10 at density 2 gives
     * 20 px.
     */
    private float density;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here because onCreateDialog and the view builders read density and displayOptions
        // without null checks.
        density = getActivity().getResources().getDisplayMetrics().density;
        displayOptions = getDisplayOptions();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding options are in dp and are converted by convertDp2Px before use.
        int paddingTop = convertDp2Px(getActivity(), displayOptions.getPaddingTop());
        int paddingBottom = convertDp2Px(getActivity(), displayOptions.getPaddingBottom());
        int paddingLeft = convertDp2Px(getActivity(), displayOptions.getPaddingLeft());
        int paddingRight = convertDp2Px(getActivity(), displayOptions.getPaddingRight());
        layout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // The web view is created and starts loading first, but is added after the title bar, so
        // the bar sits above it in the vertical layout.
        View webView = createWebView();
        if (!getDisplayOptions().hidesTopBar) {
            View titleView = createTitleView();
            layout.addView(titleView);
        }
        layout.addView(webView);

        // Back pressed: the dialog goes back in web history while it can. At the start of history
        // it closes the dialog, unless androidBackButtonCustomBehaviour is set, in which case back
        // does nothing.
        boolean overrideBackButton = getDisplayOptions().androidBackButtonCustomBehaviour;
        Dialog dialog = new Dialog(getActivity()) {
            @Override
            public void onBackPressed() {
                if(mWebView != null && mWebView.canGoBack())
                    mWebView.goBack();
                else if (!overrideBackButton)
                    super.onBackPressed();
            }
        };
        // Window features must be requested before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // A transparent window background and MATCH_PARENT size let the dialog fill the screen,
        // with the layout padding showing what lies underneath.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Hardware acceleration is requested only on API levels above HONEYCOMB.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        return dialog;
    }

    /**
     * Builds a RelativeLayout filled with the option's background colour. The history buttons
     * align right, the close button aligns left, and the label is centred and added last so it is
     * drawn on top.
     */
    private View createTitleView() {
        RelativeLayout layout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundDrawable(new ColorDrawable(displayOptions.getBackgroundColor()));
        View label = createHeaderTextView();
        View backButton = createBackButton();
        if (!displayOptions.hidesHistoryButtons)
            layout.addView(getHistoryButtons());
        layout.addView(backButton);
        layout.addView(label);
        return layout;
    }

    /**
     * Groups the two arrow buttons at the right edge, centred vertically, and stores them in the
     * history button fields.
     */
    private LinearLayout getHistoryButtons() {
        LinearLayout layout = new LinearLayout(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = displayOptions.getBackButtonLeftRightMargin();
        layout.setLayoutParams(layoutParams);

        historyBack = getHistoryButton("←", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        LinearLayout.LayoutParams layoutParamsBack = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The gap between the arrows is the spacing option times density.
        layoutParamsBack.rightMargin = (int)(displayOptions.getHistoryButtonsSpacing() * density);
        historyBack.setLayoutParams(layoutParamsBack);
        layout.addView(historyBack);

        historyForward = getHistoryButton("→", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goForward();
            }
        });
        LinearLayout.LayoutParams layoutParamsForward = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        historyForward.setLayoutParams(layoutParamsForward);
        layout.addView(historyForward);

        return layout;
    }

    /**
     * A centred single-line label ellipsized at the end, so long titles are cut rather than
     * wrapped. Its text comes from getPageTitle applied to the URL argument.
     */
    private View createHeaderTextView() {
        TextView label = new TextView(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        label.setLayoutParams(layoutParams);
        // Horizontal padding is the option value times density, e.g. 8 at density 1.5 gives 12 px
        // on each side.
        int leftRightPadding = (int)(displayOptions.getTitleLefRightPadding() * density);
        label.setPadding(leftRightPadding,0,leftRightPadding,0);
        label.setText(displayOptions.getPageTitle(getURL()));
        label.setTextColor(displayOptions.getTextColor());
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setSingleLine();
        label.setTextSize(displayOptions.getTitleFontSize());
        return label;
    }

    /**
     * The close button at the left calls dismiss, which leads to onDismiss destroying the web
     * view.
     */
    private View createBackButton() {
        Button button = new Button(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = layoutParams.rightMargin = (int)(displayOptions.getBackButtonLeftRightMargin() * density);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        button.setLayoutParams(layoutParams);
        button.setTextColor(displayOptions.getTextColor());
        button.setText(displayOptions.backButtonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        button.setTextSize(displayOptions.getBackButtonFontSize());
        // Removing the transformation keeps the text's case. Dropping the background, padding and
        // minimum widths makes the button only as large as its text.
        button.setTransformationMethod(null);
        button.setBackgroundResource(0);
        button.setPadding(0,0,0,0);
        button.setMinimumWidth(0);
        button.setMinWidth(0);
        return button;
    }

    /**
     * Shared styling for the arrow buttons. Font padding is off and line spacing is a plain 1.0
     * multiplier, so the glyph sits tight and centred.
     */
    private Button getHistoryButton(String text, View.OnClickListener clickListener) {
        Button button = new Button(getActivity());
        button.setTextColor(displayOptions.getTextColor());
        button.setText(text);
        button.setOnClickListener(clickListener);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(displayOptions.getHistoryButtonsFontSize());
        button.setTransformationMethod(null);
        button.setBackgroundResource(0);
        button.setPadding(0,0,0,0);
        button.setIncludeFontPadding(false);
        button.setLineSpacing (0, 1);
        button.setMinimumWidth(0);
        button.setMinWidth(0);
        return button;
    }

    /**
     * Builds the web view container: it configures mWebView, starts loading, then adds a centred
     * spinner and applies the zoom, mixed-content and viewport options.
     */
    private View createWebView() {
        RelativeLayout layout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);

        mWebView = new SmartWebView(getActivity(), this);

        mWebView.setWebViewClient(new InAppWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);

        // Below KITKAT, database storage needs an explicit path; here it is the app's own
        // databases folder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setDatabasePath("/data/data/" + mWebView.getContext().getPackageName() + "/databases/");
        }
        if (displayOptions.getWebContentsDebuggingEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setWebContentsDebuggingEnabled is static, so it affects every WebView in the
            // process.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        LayoutParams webViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(webViewLayoutParams);

        layout.addView(mWebView);

        mProgressBar = new ProgressBar(getActivity());
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.INVISIBLE);

        int backgroundColor = displayOptions.getBrowserBackgroundColor();

        // The background is only set when the option differs from white.
        if (backgroundColor != Color.WHITE) {
            mWebView.setBackgroundColor(backgroundColor);
        }

        int loadingBarColor = displayOptions.getLoadingIndicatorColor();
        if (loadingBarColor != -1) {
            mProgressBar.getIndeterminateDrawable().setColorFilter(loadingBarColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        }
        // If the URL is not valid URI syntax, the error is printed and the raw URL is loaded
        // anyway.
        try {
            startLoadingContent();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            mWebView.loadUrl(getURL());
        }

        layout.addView(mProgressBar);

        // The spinner's layout params are read after addView, because the RelativeLayout parent
        // supplies RelativeLayout.LayoutParams at that point, which makes the cast valid.
        RelativeLayout.LayoutParams progressBarLayoutParams = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressBar.setLayoutParams(progressBarLayoutParams);

        setProgressBarVisibility(true);

        if(displayOptions.pinchAndZoomEnabled)
        {
            // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);    
        }

        if (displayOptions.mixedContentCompatibilityMode) {
            setMixedContentMode();
        }

        setUseWideViewPort(displayOptions.shouldUseWideViewPort);
        setLoadWithOverviewMode(displayOptions.setLoadWithOverviewMode);

        return layout;
    }

    private void setUseWideViewPort(boolean shouldUseWideViewPort) {
        mWebView.getSettings().setUseWideViewPort(shouldUseWideViewPort);
    }

    private void setLoadWithOverviewMode(boolean shouldSetLoadWithOverviewMode) {
        mWebView.getSettings().setLoadWithOverviewMode(shouldSetLoadWithOverviewMode);
    }

    /**
     * Uses setMixedContentMode directly from LOLLIPOP on. Below that it tries reflection;
     * getMethod throws when the method is absent, and that exception is caught and logged.
     */
    private void setMixedContentMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        } else {
            try {
                Method m = WebSettings.class.getMethod("setMixedContentMode", int.class);
                if (m == null) {
                    Log.e("WebSettings", "Error getting setMixedContentMode method");
                    return;
                }
                m.invoke(mWebView.getSettings(), WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                Log.i("WebSettings", "Successfully set MIXED_CONTENT_COMPATIBILITY_MODE");
            } catch (Exception ex) {
                Log.e("WebSettings", "Error calling setMixedContentMode: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * HTML wins over the URL and is loaded with a null base URL. An absolute URL, one with a
     * scheme, is loaded as is. A relative one such as index.html is joined to the android_asset
     * folder path so it loads from the app's assets.
     */
    private void startLoadingContent() throws URISyntaxException {
        String htmlText = getHTML();
        if (htmlText != null) {
            mWebView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
        } else {
            String url = getURL();

            URI parsedURI = new URI(url);

            if (!parsedURI.isAbsolute()) {
                File file = new File("file:///android_asset/", url);
                url = file.getPath();
            }
            mWebView.loadUrl(url);
        }
    }

    private DisplayOptions getDisplayOptions() {
        // Reads the arguments on every call, so the fragment must have been given arguments before
        // use.
        return getArguments().getParcelable(EXTRA_DISPLAY_OPTIONS);
    }

    private String getURL() {
        return getArguments().getString(EXTRA_URL);
    }

    private String getHTML() {
        return getArguments().getString(EXTRA_HTML);
    }

    private void setProgressBarVisibility(boolean visible) {
        // When hidesDefaultSpinner is set, both showing and hiding are skipped and the spinner
        // stays invisible. Hiding otherwise uses GONE.
        if (!getDisplayOptions().hidesDefaultSpinner) {
            mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The web view is destroyed on every dismissal before the Closed event is sent with an
        // empty payload.
        if (mWebView != null)
            mWebView.destroy();
        UnityBridge.sendEvent(UnityBridge.EventType.Closed, "");
    }

    @Override
    public void onStart() {
        Log.v("SAMPLE", "onStart");
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The fullscreen flag is set again on each start, so the status bar stays hidden when
            // the dialog returns to the foreground.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwards results so SmartWebView can deliver chosen files to the page's pending upload
        // callback.
        if (mWebView != null)
            mWebView.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Does nothing before the web view exists. From KITKAT on, the script runs through
     * evaluateJavascript with its result ignored; earlier versions load it as a javascript: URL.
     */
    public void sendJSCommand(String script) {
        if (mWebView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.evaluateJavascript(script, null);
            } else {
                mWebView.loadUrl("javascript:" + script);
            }
        }
    }

    /**
     * These history helpers return false, or do nothing, until the web view has been created.
     */
    public boolean canGoBack() {
        return mWebView != null && mWebView.canGoBack();
    }

    public boolean canGoForward() {
        return mWebView != null && mWebView.canGoForward();
    }

    public void goBack() {
        if (mWebView != null)
            mWebView.goBack();
    }

    public void goForward() {
        if (mWebView != null)
            mWebView.goForward();
    }

    /**
     * Enables each arrow in the option's text colour when history allows that direction, otherwise
     * disables it and greys it out. Only historyBack is checked for null because both arrows are
     * created together.
     */
    private void setHistoryButtonStatus(){
        if (historyBack != null) {
            if (canGoBack()) {
                historyBack.setEnabled(true);
                historyBack.setTextColor(displayOptions.getTextColor());
            } else {
                historyBack.setEnabled(false);
                historyBack.setTextColor(Color.GRAY);
            }

            if (canGoForward()) {
                historyForward.setEnabled(true);
                historyForward.setTextColor(displayOptions.getTextColor());
            } else {
                historyForward.setEnabled(false);
                historyForward.setTextColor(Color.GRAY);
            }
        }

    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }


    }

    /**
     * Converts dp to px with the screen metrics and truncates, e.g. 10 dp at density 1.5 gives 15
     * px.
     */
    private int convertDp2Px(Context context, int dp) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

}
