/*
 * Each public overload only describes its content as a Builder; show() checks the activity, then
 * on the UI thread creates an AlertDialog.Builder, lets the Builder fill it and shows the dialog.
 * Nothing is returned, so callers cannot close or track a dialog themselves.
 */
package com.galterel.heating.ui.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.galterel.heating.R;

/**
 * Shows modal information dialogs: a title, a message and one button that closes them. Callers
 * may run on any thread (the event bus delivers on the posting thread), so the dialog is built on
 * the UI thread; a missing or finishing activity shows nothing.
 */
public class DialogHelper {

    public static void showInformationDialog(final Activity activity, final String title, final String message) {
        // The cast picks the listener overload; a null listener leaves the button to close the
        // dialog alone.
        showInformationDialog(activity, title, message, (DialogInterface.OnClickListener) null);
    }

    /**
     * The listener runs when the button is pressed; the dialog closes either way.
     */
    public static void showInformationDialog(final Activity activity, final String title, final String message,
                                             final DialogInterface.OnClickListener listener) {
        // The Builder only captures the arguments; building waits for the UI thread, where show()
        // runs it.
        show(activity, new Builder() {
            @Override
            public void build(final AlertDialog.Builder builder) {
                builder.setTitle(title).setMessage(message).setPositiveButton(R.string.close, listener);
            }
        });
    }

    /**
     * Without a button the dialog is closed with back or a tap outside it.
     */
    public static void showInformationDialog(final Activity activity, final int titleResId, final int messageResId,
                                             final boolean showButton) {
        show(activity, new Builder() {
            @Override
            public void build(final AlertDialog.Builder builder) {
                builder.setTitle(titleResId).setMessage(messageResId);
                if (showButton) {
                    // Added only when asked for; its null listener means a press just closes the
                    // dialog.
                    builder.setPositiveButton(R.string.close, null);
                }
            }
        });
    }

    /**
     * Shows the drawable as an illustration below the message.
     */
    public static void showInformationDialog(final Activity activity, final int titleResId, final int messageResId,
                                             final int drawableResId) {
        show(activity, new Builder() {
            @Override
            public void build(final AlertDialog.Builder builder) {
                // The image view is created inside build, so on the UI thread, with the activity
                // as its context.
                final ImageView image = new ImageView(activity);
                image.setImageResource(drawableResId);
                // Lets the view's bounds follow the drawable's aspect ratio.
                image.setAdjustViewBounds(true);
                builder.setTitle(titleResId).setMessage(messageResId).setView(image)
                        .setPositiveButton(R.string.close, null);
            }
        });
    }

    private interface Builder {
        void build(AlertDialog.Builder builder);
    }

    private static void show(final Activity activity, final Builder content) {
        // Checked before posting so no work is queued for an activity that is already going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // runOnUiThread runs at once when called on the UI thread and otherwise posts to it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity may have started finishing while this waited for the UI thread.
                if (activity.isFinishing()) {
                    return;
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                content.build(builder);
                builder.create().show();
            }
        });
    }
}
