/*
 * Hands out a new CustomDialog for a Context and first dismisses the one it handed out last, if
 * that one is still reachable, so callers using this helper see one dialog at a time.
 */
package com.selredex.double_assistant.util;

import android.content.Context;

import com.selredex.double_assistant.assistant.view.CustomDialog;

import java.lang.ref.WeakReference;

public class DialogUtil {

    // Held weakly, so a dialog and its Activity can go once the Activity is finished.
    private static WeakReference<CustomDialog> customDialog = new WeakReference<CustomDialog>(null);

    public static CustomDialog getCustomDialog(Context context) {
        CustomDialog dialog = null;
        if (context != null) {
            try {
                CustomDialog last = customDialog.get();
                if (last != null) {
                    last.dismiss();
                }

                dialog = new CustomDialog(context);
                customDialog = new WeakReference<CustomDialog>(dialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null when the context is null or construction throws.
        return dialog;
    }

}
