/*
 * Builds an OK/Cancel alert whose message comes, in order of preference, from a message string
 * argument, the GeneralAlertDialogType's default message, or a message resource id. The listener
 * and both button flags are static, so they are shared by every instance and are read only when
 * onCreateDialog builds the dialog. That means setListener, setShowOkButton and
 * setShowCancelButton, or the four-argument newInstance, must run before the dialog is shown. The
 * four-argument factory clears the listener and sets both flags. The two-argument factory keeps
 * whatever an earlier call left.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.lanravo.R;

/**
 * A general alert with OK and Cancel buttons. The listener and which buttons show are set on the
 * class and used by the next dialog created.
 */
public class GeneralAlertDialog extends DialogFragment {
    private static final String TAG = "general_alert_dialog";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_MESSAGE_RES_ID = "message_res_id";
    private static final String ARG_TYPE = "type";

    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    /**
     * Shared by all instances; each dialog captures whichever listener is set when it is built.
     */
    private static NoticeDialogListener sListener;
    /**
     * Both flags start true and keep their last set values for every later dialog until changed
     * again.
     */
    private static boolean sShowCancelButton = true;
    private static boolean sShowOkButton = true;

    /**
     * @param message the message, or null for the type's own
     */
    public static GeneralAlertDialog newInstance(String message, GeneralAlertDialogType type) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        // A null message is stored as is, which makes onCreateDialog fall back to the type's
        // default message.
        args.putString(ARG_MESSAGE, message);
        args.putSerializable(ARG_TYPE, type);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A plain message, with no listener.
     */
    public static GeneralAlertDialog newInstance(int messageResId, boolean showCancelButton, boolean showOkButton, boolean cancelable) {
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE_RES_ID, messageResId);
        dialog.setArguments(args);
        // With cancelable false, back and outside taps no longer close the dialog; only a button
        // can.
        dialog.setCancelable(cancelable);
        // Any listener set earlier is dropped, so the buttons of a plain message only close the
        // dialog.
        sListener = null;
        sShowCancelButton = showCancelButton;
        sShowOkButton = showOkButton;
        return dialog;
    }

    public static void setListener(NoticeDialogListener listener) {
        sListener = listener;
    }

    public static void setShowCancelButton(boolean show) {
        sShowCancelButton = show;
    }

    public static void setShowOkButton(boolean show) {
        sShowOkButton = show;
    }

    /**
     * Every dialog shown this way uses the same fixed tag.
     */
    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        GeneralAlertDialogType type = (GeneralAlertDialogType) args.getSerializable(ARG_TYPE);
        String message = args.getString(ARG_MESSAGE);
        if (message == null) {
            // The type wins over the resource id; only the four-argument factory stores that id.
            // Example: HTTP_CONNECTION_ERROR with a null message shows the connection error
            // message.
            message = getString(type != null ? type.messageResId : args.getInt(ARG_MESSAGE_RES_ID));
        }
        // Copied to a final local so the click callbacks use the listener present at build time,
        // even if setListener changes it later.
        final NoticeDialogListener listener = sListener;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage(message);
        // Only typed alerts get a title; the plain-message form has none.
        if (type != null) {
            builder.setTitle(type.titleResId);
        }
        // The flags are read again whenever the dialog is rebuilt, for example after a
        // configuration change. A flag changed after show therefore affects the rebuilt dialog.
        if (sShowOkButton) {
            builder.setPositiveButton(R.string.skz_debug_menu_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Without a listener, the tap still closes the dialog, as AlertDialog buttons
                    // do.
                    if (listener != null) {
                        listener.onDialogPositiveClick(GeneralAlertDialog.this);
                    }
                }
            });
        }
        if (sShowCancelButton) {
            builder.setNegativeButton(R.string.skz_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onDialogNegativeClick(GeneralAlertDialog.this);
                    }
                }
            });
        }
        return builder.create();
    }
}
