// Does Unity's part and no more: opens the browser on a plain Activity and prints what the web view
// was asked and what reached the Unity stand-in. Run: mvn -q test -Dtest=UnityHostExample -Durl=https://example.org/
package com.alvinor.inapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Runs as a JUnit test under Robolectric, so the browser opens without a device; system properties
 * choose what it loads and runs.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DisplayOptions options = new DisplayOptions();
        options.pageTitle = "Example";
        options.backgroundColor = "#202020";
        options.textColor = "#FFFFFF";

        // -Dhtml takes precedence over -Durl; with neither, the default example address opens.
        String html = System.getProperty("html");
        InAppBrowserDialogFragment browser = html != null
                ? InAppBrowser.loadHTML(activity, html, options)
                : InAppBrowser.openURL(activity, System.getProperty("url", "https://example.org/"), options);
        // Idling the main looper runs the posted show; before it the dialog does not exist.
        shadowOf(Looper.getMainLooper()).idle();
        String js = System.getProperty("js");
        if (js != null) {
            browser.sendJSCommand(js);
        }
        // The web view is looked up before dismiss, and its shadow keeps the recorded calls after
        // the dialog closes.
        ShadowWebView webView = shadowOf(findWebView(browser.getDialog().getWindow().getDecorView()));
        browser.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // A non-null LoadDataWithBaseURL record means the HTML path was used, so the URL branch is
        // skipped.
        if (webView.getLastLoadDataWithBaseURL() != null) {
            System.out.println("loaded HTML: " + webView.getLastLoadDataWithBaseURL().data);
        } else {
            System.out.println("loaded URL: " + webView.getLastLoadedUrl());
        }
        if (js != null) {
            System.out.println("evaluated: " + webView.getLastEvaluatedJavascript());
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("to Unity: " + item.msg);
        }
    }

    /**
     * Depth-first search in child order that returns the first WebView found, or null if the tree
     * has none; the tests call it on the dialog's content view.
     */
    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
