/*
 * AlertDialog with a title, a message and one OK button, set up through the nested Builder. The
 * Builder's constructor configures the dialog at once, and create returns that same instance on
 * every call.
 */
package com.talvefen.sdk.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class PromptDialog extends AlertDialog {

    protected PromptDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final PromptDialog dialog;

        public Builder(Context context, String title, String message, DialogInterface.OnClickListener confirmListener) {
            dialog = new PromptDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            // The label is the platform's ok string; AlertDialog runs the listener on click and
            // then dismisses itself.
            dialog.setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), confirmListener);
        }

        public PromptDialog create() {
            return dialog;
        }
    }
}
