/*
 * Posts the toast through the given handler, so it is built on the handler's thread and callers on
 * any thread can show a long toast.
 */
package com.norvazo.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * Shows short messages from any thread.
 */
public class NotificationUtils {

    public static void showMessage(final Context context, Handler handler, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
