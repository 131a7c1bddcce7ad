/*
 * Shows and hides a non-cancelable, indeterminate loading dialog through static calls keyed by one
 * fixed tag. show returns early when a fragment with that tag already exists, so repeated calls
 * don't stack dialogs. Both show and dismiss run pending transactions at once, so a show
 * immediately followed by dismiss can find the fragment it added.
 */
package com.lanravo.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lanravo.R;

/**
 * A modal progress indicator; at most one shows per fragment manager.
 */
public class ProgressModalDialog extends DialogFragment {
    private static final String TAG = "progress_modal_dialog";

    public static void show(FragmentManager manager) {
        // The tag lookup sees an earlier show only because that show executed its transaction
        // immediately.
        if (manager.isDestroyed() || manager.findFragmentByTag(TAG) != null) {
            return;
        }
        ProgressModalDialog dialog = new ProgressModalDialog();
        // Back can't close it; only dismiss(manager) removes it.
        dialog.setCancelable(false);
        manager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    public static void dismiss(FragmentManager manager) {
        Fragment dialog = manager.findFragmentByTag(TAG);
        // A dismiss with no dialog showing, or on a destroyed manager, does nothing.
        if (dialog != null && !manager.isDestroyed()) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
            manager.executePendingTransactions();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.skz_loading));
        dialog.setIndeterminate(true);
        return dialog;
    }
}
