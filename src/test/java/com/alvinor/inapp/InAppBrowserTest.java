/*
 * Robolectric tests that open the browser dialog through InAppBrowser on a bare Activity and check
 * its view tree, web view settings, navigation, outside links and the messages sent toward Unity.
 * Each test first calls open or show, which idles the main looper so the posted show runs, then
 * keeps the fragment, its WebView and its WebViewClient in fields for later assertions. Views are
 * reached by child-index paths, which pin the layout: child 0 of the root is the top bar, holding
 * the history-button group, the close button and the title, and child 1 holds the spinner at index
 * 1. Unity traffic is read back from log entries tagged "Unity".
 */
package com.alvinor.inapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppBrowserTest {
    private Activity activity;
    /**
     * Reassigned by every show call, so a test that opens a second dialog must keep earlier
     * dialogs or views in locals.
     */
    private InAppBrowserDialogFragment browser;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() {
        // setupActivity drives the activity to resumed, so its fragment manager can show the
        // dialog.
        activity = Robolectric.setupActivity(Activity.class);
    }

    private ViewGroup open(String url, DisplayOptions options) {
        return show(InAppBrowser.openURL(activity, url, options));
    }

    private ViewGroup show(InAppBrowserDialogFragment fragment) {
        browser = fragment;
        // Runs the Runnable that InAppBrowser posted; without it getDialog would still return
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = browser.getDialog().findViewById(android.R.id.content);
        webView = UnityHostExample.findWebView(content);
        client = shadowOf(webView).getWebViewClient();
        // The browser's own root layout is the first child of the dialog's content frame.
        return (ViewGroup) content.getChildAt(0);
    }

    private static List<String> unity() {
        List<String> messages = new ArrayList<>();
        // Each item reads "object method message", the form the UnityPlayer class in this build
        // logs for every UnitySendMessage call.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Descends one child index per argument, e.g. (layout, 0, 0, 1) is the second view in the
     * first group of the top bar; an index past the end gives null and the next step throws.
     */
    private static View child(View group, int... path) {
        for (int index : path) {
            group = ((ViewGroup) group).getChildAt(index);
        }
        return group;
    }

    /**
     * Default options give ← and → history buttons, a Close button, the URL as title and a visible
     * spinner.
     */
    @Test
    public void openURLShowsTopBarSpinnerAndLoadsUrl() {
        ViewGroup layout = open("https://example.org/", new DisplayOptions());
        assertTrue(browser.getDialog().isShowing());
        assertEquals("https://example.org/", shadowOf(webView).getLastLoadedUrl());
        assertEquals("←", ((Button) child(layout, 0, 0, 0)).getText().toString());
        assertEquals("→", ((Button) child(layout, 0, 0, 1)).getText().toString());
        assertEquals("Close", ((Button) child(layout, 0, 1)).getText().toString());
        assertEquals("https://example.org/", ((TextView) child(layout, 0, 2)).getText().toString());
        assertEquals(View.VISIBLE, child(layout, 1, 1).getVisibility());
    }

    @Test
    public void relativeUrlLoadsFromAssetsAndInvalidUriLoadsAsGiven() {
        open("html/index.html", new DisplayOptions());
        assertEquals("file:/android_asset/html/index.html", shadowOf(webView).getLastLoadedUrl());
        open("http://a b", new DisplayOptions());
        assertEquals("http://a b", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void loadHTMLShowsGivenHtml() {
        // HTML goes through loadDataWithBaseURL with the text/html MIME type.
        show(InAppBrowser.loadHTML(activity, "<p>hi</p>", new DisplayOptions()));
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("<p>hi</p>", data.data);
        assertEquals("text/html", data.mimeType);
    }

    @Test
    public void optionsShapeTheDialog() {
        // Each option gets a value unlike its default, so every assertion can pass only if that
        // option reached the view.
        DisplayOptions options = new DisplayOptions();
        options.paddingTop = 10;
        options.paddingLeft = 20;
        options.backgroundColor = "#102030";
        options.textColor = "#FFEE00";
        options.browserBackgroundColor = "#000000";
        options.loadingIndicatorColor = "#FF0000";
        options.pageTitle = "Shop";
        options.backButtonText = "Done";
        options.titleFontSize = 25;
        options.pinchAndZoomEnabled = true;
        options.mixedContentCompatibilityMode = true;
        options.shouldUseWideViewPort = true;
        options.setLoadWithOverviewMode = true;
        ViewGroup layout = open("https://example.org/", options);

        // The expected padding is cast to int like the layout's: with density 1.5, 10 gives 15 px
        // and 20 gives 30 px.
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (10 * density), layout.getPaddingTop());
        assertEquals((int) (20 * density), layout.getPaddingLeft());
        assertEquals(Color.parseColor("#102030"), ((ColorDrawable) child(layout, 0).getBackground()).getColor());
        TextView title = (TextView) child(layout, 0, 2);
        assertEquals("Shop", title.getText().toString());
        assertEquals(Color.parseColor("#FFEE00"), title.getCurrentTextColor());
        // The 0.01 delta absorbs float rounding in the sp-to-pixel conversion.
        assertEquals(25 * activity.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01);
        Button close = (Button) child(layout, 0, 1);
        assertEquals("Done", close.getText().toString());
        assertEquals(Color.parseColor("#FFEE00"), close.getCurrentTextColor());
        assertEquals(Color.BLACK, shadowOf(webView).getBackgroundColor());
        // The loading colour appears as a MULTIPLY colour filter on the spinner's current
        // indeterminate drawable.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY),
                ((ProgressBar) child(layout, 1, 1)).getIndeterminateDrawable().getCurrent().getColorFilter());
        WebSettings settings = webView.getSettings();
        // Enabling pinch and zoom still leaves the on-screen zoom controls off.
        assertFalse(settings.getDisplayZoomControls());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings.getMixedContentMode());
        assertTrue(settings.getUseWideViewPort());
        assertTrue(settings.getLoadWithOverviewMode());
    }

    @Test
    public void hiddenPartsAndEmptyColoursGiveDefaults() {
        DisplayOptions options = new DisplayOptions();
        options.hidesTopBar = true;
        // With the top bar hidden the root keeps only one child.
        assertEquals(1, open("https://example.org/", options).getChildCount());

        options = new DisplayOptions();
        options.hidesHistoryButtons = true;
        options.hidesDefaultSpinner = true;
        options.textColor = "";
        ViewGroup layout = open("https://example.org/", options);
        // With history buttons hidden the bar has two children, and an empty textColor counts as
        // unset, so the view at index 1 falls back to black.
        assertEquals(2, ((ViewGroup) child(layout, 0)).getChildCount());
        assertEquals(Color.BLACK, ((TextView) child(layout, 0, 1)).getCurrentTextColor());
        // A hidden spinner is INVISIBLE rather than GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, child(layout, 1, 1).getVisibility());
    }

    @Test
    public void displayOptionsSurviveParcel() throws Exception {
        DisplayOptions options = new DisplayOptions();
        List<Field> fields = new ArrayList<>();
        // getFields returns public fields in no fixed order, so each value comes from the
        // collection count, not from declaration order.
        for (Field field : DisplayOptions.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
                Class<?> type = field.getType();
                int value = fields.size();
                // Ints get the count n, floats n + 0.5 and strings "#0000" + (10 + n), so the
                // fifth field gets 5, 5.5 or "#000015" by type, a value no other field of that
                // type shares; booleans are flipped from their default.
                field.set(options, type == int.class ? value : type == float.class ? value + 0.5f
                        : type == boolean.class ? (Object) !field.getBoolean(options) : "#0000" + (10 + value));
            }
        }
        Parcel parcel = Parcel.obtain();
        options.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound before the CREATOR reads.
        parcel.setDataPosition(0);
        DisplayOptions read = DisplayOptions.CREATOR.createFromParcel(parcel);
        for (Field field : fields) {
            assertEquals(field.getName(), field.get(options), field.get(read));
        }
    }

    @Test
    public void loadingEventsReachUnity() {
        ViewGroup layout = open("https://example.org/", new DisplayOptions());
        // The client callbacks are called directly, as the WebView would call them; after
        // onPageFinished the spinner is GONE.
        client.onPageStarted(webView, "https://example.org/", null);
        client.onPageFinished(webView, "https://example.org/");
        assertEquals(View.GONE, child(layout, 1, 1).getVisibility());
        // The four-argument onReceivedError and the request-based one each produce a LoadingError
        // carrying the failing URL and description.
        client.onReceivedError(webView, -2, "host lookup", "https://a.example/");
        // A dynamic proxy supplies the WebResourceRequest: getUrl returns the URL and any other
        // call gets false.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse("https://b.example/") : false);
        client.onReceivedError(webView, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -6;
            }

            @Override
            public CharSequence getDescription() {
                return "refused";
            }
        });
        // JSONObject escapes "/" as "\/", hence the escaped slashes in the expected messages.
        assertEquals(List.of("InAppBrowserBridge StartedLoading https://example.org/",
                "InAppBrowserBridge FinishedLoading https://example.org/",
                "InAppBrowserBridge LoadingError {\"url\":\"https:\\/\\/a.example\\/\",\"error\":\"host lookup\"}",
                "InAppBrowserBridge LoadingError {\"url\":\"https:\\/\\/b.example\\/\",\"error\":\"refused\"}"), unity());
    }

    @Test
    public void historyButtonsAndBackKeyFollowHistory() {
        ViewGroup layout = open("https://example.org/", new DisplayOptions());
        Button back = (Button) child(layout, 0, 0, 0);
        Button forward = (Button) child(layout, 0, 0, 1);
        // ShadowWebView keeps its own history list, so entries are pushed by hand, each followed
        // by onPageFinished before the buttons are checked.
        shadowOf(webView).pushEntryToHistory("https://example.org/");
        client.onPageFinished(webView, "https://example.org/");
        // With one history entry back is disabled and gray; with two it is enabled and black.
        assertFalse(back.isEnabled());
        assertEquals(Color.GRAY, back.getCurrentTextColor());
        shadowOf(webView).pushEntryToHistory("https://example.org/next");
        client.onPageFinished(webView, "https://example.org/next");
        assertTrue(back.isEnabled());
        assertEquals(Color.BLACK, back.getCurrentTextColor());
        assertFalse(forward.isEnabled());

        back.performClick();
        // After the back click and onPageStarted, the fragment reports forward history and enables
        // the forward button.
        client.onPageStarted(webView, "https://example.org/", null);
        assertTrue(browser.canGoForward());
        assertTrue(forward.isEnabled());
        forward.performClick();
        assertTrue(browser.canGoBack());
        // With history still behind, the dialog's back press goes back in the web view instead of
        // closing.
        browser.getDialog().onBackPressed();
        assertFalse(browser.canGoBack());
        // Two goBack calls: one from the back button, one from the back press.
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        browser.goForward();
        assertEquals(2, shadowOf(webView).getGoForwardInvocations());

        // After this goBack history is empty, so the default dialog's back press dismisses it,
        // while the new dialog with androidBackButtonCustomBehaviour stays showing.
        browser.goBack();
        Dialog dialog = browser.getDialog();
        dialog.onBackPressed();
        DisplayOptions custom = new DisplayOptions();
        custom.androidBackButtonCustomBehaviour = true;
        open("https://example.org/", custom);
        browser.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(browser.getDialog().isShowing());
    }

    @Test
    public void sendJSCommandEvaluatesScript() {
        open("https://example.org/", new DisplayOptions());
        // The script reaches evaluateJavascript unchanged.
        browser.sendJSCommand("document.title");
        assertEquals("document.title", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void bridgeLinkSendsDecodedText() {
        open("https://example.org/", new DisplayOptions());
        // A link with the inappbrowserbridge scheme is consumed (true) and its remainder
        // URL-decoded, so "buy%20item%3D5" reaches Unity as "buy item=5".
        assertTrue(client.shouldOverrideUrlLoading(webView, "inappbrowserbridge://buy%20item%3D5"));
        assertEquals(List.of("InAppBrowserBridge JSCallback buy item=5"), unity());
    }

    @Test
    public void linksToOtherAppsStartThem() {
        open("https://example.org/", new DisplayOptions());
        ShadowActivity shadow = shadowOf(activity);
        // tel, sms, smsto, mms and mmsto each start ACTION_VIEW with the link as data; mailto
        // starts ACTION_SENDTO; an https link returns false so the web view loads it itself.
        for (String url : new String[] {"tel:123", "sms:1", "smsto:1", "mms:1", "mmsto:1"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent started = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@example.org"));
        assertEquals(Intent.ACTION_SENDTO, shadow.getNextStartedActivity().getAction());
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/page"));
        assertNull(shadow.getNextStartedActivity());

        // checkActivities(true) makes Robolectric refuse starts that nothing resolves; tel and
        // mailto are still reported as handled.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@example.org"));
    }

    @Test
    public void intentLinkStartsAppElseLoadsFallback() throws Exception {
        open("https://example.org/", new DisplayOptions());
        // An intent link naming a package and an encoded browser_fallback_url; with no matching
        // app nothing starts and the decoded fallback address is loaded instead.
        String url = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;"
                + "S.browser_fallback_url=https%3A%2F%2Fexample.org%2Fscanner;end";
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("https://example.org/scanner", shadowOf(webView).getLastLoadedUrl());

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.scanner";
        info.activityInfo.name = "Scanner";
        // The activity is registered for the parsed intent with CATEGORY_BROWSABLE added, so
        // resolving it succeeds.
        Intent browsable = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browsable, info);
        // Though the link names an explicit component, the started intent keeps the package and
        // the browsable category and has no component.
        assertTrue(client.shouldOverrideUrlLoading(webView, url.replace(";end", ";component=com.example.scanner/.Private;end")));
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.example.scanner", started.getPackage());
        assertNull(started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void marketLinkOpensStoreElseItsWebPage() {
        open("https://example.org/", new DisplayOptions());
        // A market link starts an activity for the same link when one resolves.
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.example"));
        assertEquals("market://details?id=com.example", shadowOf(activity).getNextStartedActivity().getDataString());

        // When nothing resolves, the same details query is loaded as the store's web page instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.example"));
        assertEquals("http://play.google.com/store/apps/details?id=com.example", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void uploadReturnsPickedFileOrNull() throws Exception {
        // Installs a WebView provider so FileChooserParams.parseResult can work under Robolectric;
        // this happens before the dialog opens.
        SystemWebViewStandIn.install();
        open("https://example.org/", new DisplayOptions());
        List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> callback = received::add;
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };

        // Returning true means the callback was taken; the params intent is started for result
        // wrapped in ACTION_CHOOSER.
        assertTrue(chrome.onShowFileChooser(webView, callback, params));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        Uri picked = Uri.parse("content://files/1");
        // Delivering the result to the activity makes the callback receive the picked URI.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, received.get(0));

        chrome.onShowFileChooser(webView, callback, params);
        request = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled pick still answers the callback, with null, so each request gets exactly one
        // reply.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, received.size());
        assertNull(received.get(1));
    }

    @Test
    public void closeButtonDismissesAndTellsUnity() {
        ViewGroup layout = open("https://example.org/", new DisplayOptions());
        Dialog dialog = browser.getDialog();
        child(layout, 0, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        // Closed carries an empty message, hence the trailing space in the log line.
        assertEquals(List.of("InAppBrowserBridge Closed "), unity());
    }
}
