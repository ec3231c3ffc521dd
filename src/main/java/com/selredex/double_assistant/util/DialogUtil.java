package com.selredex.double_assistant.util;

import android.content.Context;

import com.selredex.double_assistant.assistant.view.CustomDialog;

public class DialogUtil {

    private static CustomDialog customDialog;

    /**
     * Keeps one dialog at a time by dismissing the previous one. Returns null if the context is
     * null or construction throws.
     */
    public static CustomDialog getCustomDialog(Context context) {
        CustomDialog dialog = null;
        if (context != null) {
            try {
                if (customDialog != null) {
                    customDialog.dismiss();
                    customDialog = null;
                }

                customDialog = new CustomDialog(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = customDialog;
        }
        return dialog;
    }

}
