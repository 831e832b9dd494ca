/*
 * Builds an AlertDialog from either a message or a custom view plus one or two buttons, then shows
 * it by posting to a Handler. Constructors fill the fields and showDialog reads them all into a
 * builder. A non-null cancel listener selects the two-button form; otherwise a single neutral
 * button appears.
 */
package com.norvazo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

/**
 * Class help show dialog in main thread.
 */
public class DialogHelper {

    private static final String DEFAULT_BUTTON_TEXT = "OK";

    private static final String DEFAULT_CANCEL_BUTTON_TEXT = "Cancel";

    private static final String DEFAULT_TITLE = "Notification";

    /**
     * Title, button text and cancel text start from the defaults. Constructors that take no such
     * argument keep them, and the cancel text is never set anywhere else.
     */
    private String title = DEFAULT_TITLE;

    private String buttonText = DEFAULT_BUTTON_TEXT;

    private String cancelButtonText = DEFAULT_CANCEL_BUTTON_TEXT;

    private String message;

    /**
     * When set, the view replaces the message in the dialog.
     */
    private View view;

    private Runnable okButtonListener;

    private Runnable cancelButtonListener;

    public DialogHelper(String message) {
        this.message = message;
    }

    public DialogHelper(String message, Runnable okButtonListener) {
        this.message = message;
        this.okButtonListener = okButtonListener;
    }

    public DialogHelper(String message, String buttonText, Runnable okButtonListener) {
        this.message = message;
        this.buttonText = buttonText;
        this.okButtonListener = okButtonListener;
    }

    public DialogHelper(String message, String title, String buttonText, Runnable okButtonListener) {
        this.message = message;
        this.title = title;
        this.buttonText = buttonText;
        this.okButtonListener = okButtonListener;
    }

    public DialogHelper(String message, String title, Runnable okButtonListener,
            Runnable cancelButtonListener) {
        this.message = message;
        this.title = title;
        this.okButtonListener = okButtonListener;
        this.cancelButtonListener = cancelButtonListener;
    }

    public DialogHelper(View view, String title, Runnable okButtonListener,
            Runnable cancelButtonListener) {
        this.view = view;
        this.title = title;
        this.okButtonListener = okButtonListener;
        this.cancelButtonListener = cancelButtonListener;
    }

    /**
     * The builder is filled on the calling thread, so later field changes, such as setMessage, do
     * not reach a dialog already passed to this method.
     */
    public void showDialog(Handler handler, Context context) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        if (view != null) {
            builder.setView(view);
        } else {
            builder.setMessage(message);
        }
        // Whether a cancel listener is present picks the layout: positive and negative buttons, or
        // else one neutral button labelled with buttonText.
        if (cancelButtonListener != null) {

            builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With a null ok listener the button only closes the dialog.
                    if (okButtonListener != null) {
                        okButtonListener.run();
                    }
                }
            });
            builder.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelButtonListener != null) {
                        cancelButtonListener.run();
                    }
                }
            });

        } else {
            builder.setNeutralButton(buttonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (okButtonListener != null) {
                        okButtonListener.run();
                    }
                }
            });
        }

        // Only creating and showing the dialog run on the handler's thread. For example, a Handler
        // on the main looper lets a background thread call this method.
        handler.post(new Runnable() {

            @Override
            public void run() {
                builder.create().show();
            }
        });
    }

    /**
     * Set message.
     */
    public void setMessage(String message) {
        // Takes effect only for later showDialog calls.
        this.message = message;
    }

}
