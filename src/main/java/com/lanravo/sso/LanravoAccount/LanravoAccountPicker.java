/*
 * Shows the device's stored accounts as a titled list dialog and reports the choice to a handler.
 * Cancelling by back or an outside tap gives the handler null.
 */
package com.lanravo.sso.LanravoAccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanravo.R;
import com.lanravo.sso.AccountAuthController;

import java.util.List;

/**
 * Lists the device's Lanravo accounts; the handler gets the pick, or null when none is picked.
 */
public class LanravoAccountPicker {

    public interface AccountPickerHandler {
        void completion(LanravoAccount selected);
    }

    public static void displayAccountPicker(Activity activity, final AccountPickerHandler handler) {
        final List<LanravoAccount> accounts = AccountAuthController.getInstance(activity).getLanravoAccounts();
        // The names are built in the accounts list's order, so a tapped index maps back to the
        // matching account. With no accounts, the dialog shows only its title.
        String[] names = new String[accounts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.skz_choose_account)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index into the names array, and so into
                        // accounts.
                        handler.completion(accounts.get(which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        handler.completion(null);
                    }
                })
                .show();
    }
}
