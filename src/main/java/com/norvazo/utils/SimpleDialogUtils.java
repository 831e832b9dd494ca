package com.norvazo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Factory helpers for AlertDialog; create methods only build, callers must call show() on the UI
 * thread.
 */
public class SimpleDialogUtils {

    /**
     * Create simple dialog with only one button "Ok"
     * 
     * @param context
     * @param iconId
     *            Id of icon from resources
     * @param titleId
     *            Id of string with title text
     * @param messageId
     *            Id of string with text message to users (-1 if not needed)
     * @param positiveButtonTextId
     *            Id of string with text for button "Ok"
     * @param afterCloseDialog
     *            Runnable with code you want to execute after button clicked
     *            (doesn't execute if null)
     * @return Dialog
     */
    public static Dialog createSimpleDialog(Context context, int iconId, int titleId,
            int messageId, int positiveButtonTextId, final Runnable afterCloseDialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(iconId);
        builder.setTitle(titleId);
        // -1 is the sentinel for no message; any other value must be a valid string resource id.
        if (messageId != -1) {
            builder.setMessage(messageId);
        }
        // The dialog is dismissed before the callback runs, so the callback may open another
        // dialog.
        builder.setPositiveButton(positiveButtonTextId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (afterCloseDialog != null) {
                    afterCloseDialog.run();
                }
            }
        });
        // Back press closes this dialog without running afterCloseDialog, since no cancel listener
        // is set.
        builder.setCancelable(true);
        return builder.create();
    }

    /**
     * Create dialog with two buttons ("Negative" and "Positive") and take
     * action for positive close and negative close
     * 
     * @param context
     * @param iconId
     *            Id of icon from resources
     * @param titleId
     *            Id of string with title text
     * @param message
     *            text message to users (null if not needed)
     * @param positiveButtonTextId
     *            Id of string with text for button "Positive"
     * @param negativeButtonTextId
     *            Id of string with text for button "Negative"
     * @param positiveRunnable
     *            Runnable with code you want to execute after positive button
     *            clicked (doesn't execute if null)
     * @param negativeRunnable
     *            Runnable with code you want to execute after negative button
     *            clicked (doesn't execute if null)
     * @param cancelRunnable
     *            Runnable with code you want to execute after dialog canceled
     *            (doesn't execute if null)
     * @return Dialog
     */
    public static Dialog createDialog(Context context, int iconId, int titleId, String message,
            int positiveButtonTextId, int negativeButtonTextId, final Runnable positiveRunnable,
            final Runnable negativeRunnable, final Runnable cancelRunnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(iconId);
        builder.setTitle(titleId);
        // A null message leaves the body empty; an empty string would still be set.
        if (message != null) {
            builder.setMessage(message);
        }
        // Each button dismisses first and then runs its optional action.
        builder.setPositiveButton(positiveButtonTextId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (positiveRunnable != null) {
                    positiveRunnable.run();
                }
            }
        });
        builder.setNegativeButton(negativeButtonTextId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (negativeRunnable != null) {
                    negativeRunnable.run();
                }
            }
        });
        // The cancel runnable covers back press or outside touch, not the negative button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (cancelRunnable != null) {
                    cancelRunnable.run();
                }
            }
        });
        // Must stay cancelable or the cancel runnable can never fire.
        builder.setCancelable(true);
        return builder.create();
    }

    /**
     * Create dialog with three buttons ("Negative", "Neutral" and "Positive")
     * and take action for positive close, negative close or neutral close
     * 
     * @param context
     * @param iconId
     *            Id of icon from resources
     * @param titleId
     *            Id of string with title text
     * @param message
     *            text message to users (null if not needed)
     * @param positiveButtonTextId
     *            Id of string with text for button "Positive"
     * @param negativeButtonTextId
     *            Id of string with text for button "Negative"
     * @param neutralButtonTextId
     *            Id of string with text for button "Neutral"
     * @param positiveRunnable
     *            Runnable with code you want to execute after positive button
     *            clicked (doesn't execute if null)
     * @param negativeRunnable
     *            Runnable with code you want to execute after negative button
     *            clicked (doesn't execute if null)
     * @param neutralRunnable
     *            Runnable with code you want to execute after neutral button
     *            clicked (doesn't execute if null)
     * @param cancelRunnable
     *            Runnable with code you want to execute after dialog canceled
     *            (doesn't execute if null)
     * @return Dialog
     */
    public static Dialog createDialog(Context context, int iconId, int titleId, String message,
            int positiveButtonTextId, int negativeButtonTextId, int neutralButtonTextId,
            final Runnable positiveRunnable, final Runnable negativeRunnable,
            final Runnable neutralRunnable, final Runnable cancelRunnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(iconId);
        builder.setTitle(titleId);
        if (message != null) {
            builder.setMessage(message);
        }
        // Same behaviour as the two-button version with an extra neutral button.
        builder.setPositiveButton(positiveButtonTextId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (positiveRunnable != null) {
                    positiveRunnable.run();
                }
            }
        });
        builder.setNegativeButton(negativeButtonTextId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (negativeRunnable != null) {
                    negativeRunnable.run();
                }
            }
        });
        // Fires only on cancellation, not when one of the three buttons is pressed.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (cancelRunnable != null) {
                    cancelRunnable.run();
                }
            }
        });
        // Order of the set calls does not affect button placement; the platform positions them by
        // type.
        builder.setNeutralButton(neutralButtonTextId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (neutralRunnable != null) {
                    neutralRunnable.run();
                }
            }
        });
        // Must stay cancelable for cancelRunnable to ever run.
        builder.setCancelable(true);
        return builder.create();
    }

    /**
     * Create dialog with two buttons ("Negative" and "Positive") and take
     * action for positive close and negative close
     * 
     * @param context
     * @param iconId
     *            Id of icon from resources
     * @param titleId
     *            Id of string with title text
     * @param messageId
     *            Id of string with text message to users (-1 if not needed)
     * @param positiveButtonTextId
     *            Id of string with text for button "Positive"
     * @param negativeButtonTextId
     *            Id of string with text for button "Negative"
     * @param positiveRunnable
     *            Runnable with code you want to execute after positive button
     *            clicked (doesn't execute if null)
     * @param negativeRunnable
     *            Runnable with code you want to execute after negative button
     *            clicked (doesn't execute if null)
     * @param cancelRunnable
     *            Runnable with code you want to execute after dialog canceled
     *            (doesn't execute if null)
     * @return Dialog
     */
    public static Dialog createDialog(Context context, int iconId, int titleId, int messageId,
            int positiveButtonTextId, int negativeButtonTextId, Runnable positiveRunnable,
            Runnable negativeRunnable, Runnable cancelRunnable) {
        // Resolves the resource to text so it can share the String overload; -1 becomes null,
        // meaning no message.
        String message = null;
        if (messageId != -1) {
            message = context.getResources().getString(messageId);
        }
        return createDialog(context, iconId, titleId, message, positiveButtonTextId,
                negativeButtonTextId, positiveRunnable, negativeRunnable, cancelRunnable);

    }

    /**
     * Show dialog with only one button "Ok"
     * 
     * @param activity
     * @param iconId
     *            Id of icon from resources
     * @param titleId
     *            Id of string with title text
     * @param messageId
     *            Id of string with text message to users (-1 if not needed)
     * @param positiveButtonTextId
     *            Id of string with text for button "Ok"
     * @param afterCloseDialog
     *            Runnable with code you want to execute after button clicked
     *            (doesn't execute if null)
     */
    public static void showSimpleDialog(final Activity activity, final int iconId,
            final int titleId, final int messageId, final int positiveButtonTextId,
            final Runnable afterCloseDialog) {
        // Safe to call from any thread because creation and show both happen on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = createSimpleDialog(activity, iconId, titleId, messageId,
                        positiveButtonTextId, afterCloseDialog);
                dialog.show();
            }
        });
    }

}
