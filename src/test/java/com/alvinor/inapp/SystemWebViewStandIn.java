// Test stand-in for the system WebView's provider, which Robolectric does not have: FileChooserParams.parseResult
// asks it for getStatics().parseFileChooserResult. RESULT_OK with data gives that URI, anything else null.
package com.alvinor.inapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

class SystemWebViewStandIn {
    static void install() throws Exception {
        ClassLoader loader = WebViewFactoryProvider.class.getClassLoader();
        // Answers every Statics method as parseFileChooserResult(int, Intent); any other method
        // called here would fail on the casts.
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[] {WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> (int) args[0] == Activity.RESULT_OK && args[1] != null
                        ? new Uri[] {((Intent) args[1]).getData()} : null);
        // Returns the same statics from every method, so only getStatics may be called on this
        // provider.
        Object provider = Proxy.newProxyInstance(loader, new Class<?>[] {WebViewFactoryProvider.class},
                (proxy, method, args) -> statics);
        // Replaces WebViewFactory's private static provider; nothing here resets it afterwards.
        Field instance = WebViewFactory.class.getDeclaredField("sProviderInstance");
        instance.setAccessible(true);
        instance.set(null, provider);
    }
}
