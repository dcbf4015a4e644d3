/*
 * Packs either a URL or an HTML string, plus the DisplayOptions, into a fragment's argument Bundle
 * and shows the browser dialog. Both public methods go through show, which posts the actual show
 * to the UI thread, so the returned fragment may not be displayed yet when the call returns.
 */
package com.alvinor.inapp;

import android.app.Activity;
import android.os.Bundle;

public class InAppBrowser {
    public static InAppBrowserDialogFragment openURL(Activity activity, String url, DisplayOptions displayOptions) {
        Bundle arguments = new Bundle();
        arguments.putString(InAppBrowserDialogFragment.EXTRA_URL, url);
        return show(activity, arguments, displayOptions);
    }

    public static InAppBrowserDialogFragment loadHTML(Activity activity, String html, DisplayOptions displayOptions) {
        Bundle arguments = new Bundle();
        arguments.putString(InAppBrowserDialogFragment.EXTRA_HTML, html);
        return show(activity, arguments, displayOptions);
    }

    private static InAppBrowserDialogFragment show(final Activity activity, Bundle arguments, DisplayOptions displayOptions) {
        arguments.putParcelable(InAppBrowserDialogFragment.EXTRA_DISPLAY_OPTIONS, displayOptions);
        final InAppBrowserDialogFragment fragment = new InAppBrowserDialogFragment();
        fragment.setArguments(arguments);
        // runOnUiThread runs the Runnable at once on the UI thread; from any other thread it is
        // queued, and the caller already holds the fragment.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.show(activity.getFragmentManager(), "InAppBrowser");
            }
        });
        return fragment;
    }
}
