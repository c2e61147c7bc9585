/*
 * Returns a PromptDialog.Builder with the title, message and OK listener already applied; callers
 * still call create and show.
 */
package com.talvefen.sdk.util;

import android.content.Context;
import android.content.DialogInterface;

import com.talvefen.sdk.ui.widget.PromptDialog;

public class DialogUtil {

    public static PromptDialog.Builder createDialogBuilder(Context context, String title, String message,
                                                          DialogInterface.OnClickListener listener) {
        return new PromptDialog.Builder(context, title, message, listener);
    }
}
