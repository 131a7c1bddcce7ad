package com.lanravo.fragment.dialog;

import com.lanravo.R;

/**
 * Kinds of general alerts, each with its title and default message.
 */
public enum GeneralAlertDialogType {
    HTTP_CONNECTION_ERROR(R.string.skz_connection_error_title, R.string.skz_connection_error_message);

    final int titleResId;
    final int messageResId;

    GeneralAlertDialogType(int titleResId, int messageResId) {
        this.titleResId = titleResId;
        this.messageResId = messageResId;
    }
}
