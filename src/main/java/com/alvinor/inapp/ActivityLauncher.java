/*
 * One-method contract for starting an activity whose result returns under a request code.
 */
package com.alvinor.inapp;

import android.content.Intent;

public interface ActivityLauncher {
    void startActivityForResult(Intent intent, int requestCode);
}
