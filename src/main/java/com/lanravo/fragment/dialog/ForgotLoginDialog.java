/*
 * Builds an AlertDialog around a single username field. The positive button sends a PasswordReset
 * through ApiClient. The negative button calls onCancel, so the button and a back-press cancel run
 * the same optional Runnable. A successful request tells the host activity through
 * ResetPasswordListener. A failed one is only logged, and the dialog has already closed by then.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.util.ContraUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Asks for the username and sends a password reset request to the server. Once the server takes
 * it, the activity (a ResetPasswordListener) is told.
 */
public class ForgotLoginDialog extends DialogFragment {

    public interface ResetPasswordListener {
        void resetPasswordRequestSent();
    }

    /**
     * Optional, and skipped when null. It is a plain field, so it is lost when the fragment is
     * recreated and the caller must set it again.
     */
    private Runnable mOnCancelRunnable;

    public static ForgotLoginDialog newInstance() {
        return new ForgotLoginDialog();
    }

    public void setOnCancelRunnable(Runnable onCancelRunnable) {
        mOnCancelRunnable = onCancelRunnable;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field is built in code, and its text is read only when the send button is clicked.
        final EditText username = new EditText(getActivity());
        username.setHint(R.string.skz_username);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skz_password_reset_title)
                .setView(username)
                .setPositiveButton(R.string.skz_password_reset_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendReset(username.getText().toString());
                    }
                })
                .setNegativeButton(R.string.skz_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button would otherwise only dismiss. Calling onCancel makes
                        // it run the same cancel Runnable as a back-press.
                        onCancel(dialog);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnCancelRunnable != null) {
            mOnCancelRunnable.run();
        }
    }

    private void sendReset(String username) {
        // The host activity must implement ResetPasswordListener, or this cast throws before any
        // request is sent. It is taken now so that the callback doesn't need getActivity after the
        // dialog has closed.
        final ResetPasswordListener listener = (ResetPasswordListener) getActivity();
        UserApi.PasswordReset body = new UserApi.PasswordReset();
        // The username is sent as typed, even when it is empty.
        body.username = username;
        ApiClient.getInstance(getActivity()).user().resetPassword(body, new Callback<Response>() {
            @Override
            public void success(Response response, Response ignored) {
                listener.resetPasswordRequestSent();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the listener is not told and nothing is retried, so the only trace is
                // the log line.
                ContraUtils.log("ForgotLoginDialog", "e", error, "Password reset failed");
            }
        });
    }
}
