/*
 * Runs the welcome and sign-in entry screen. onCreate first reads startup manifest errors from the
 * intent; if any exist, it shows them in a dialog whose OK exits Lanravo. Otherwise it marks the
 * manifest valid, registers with SingletonBus and loads preferences and the stored user. The first
 * onResume after a valid start calls checkUserState, which shows a connection-error retry dialog,
 * a welcome fragment, an account picker or an automatic login, depending on the accounts
 * AccountAuthController holds. Login outcomes end in setFragment, which swaps fragments under one
 * tag that onBackPressed looks up; bus registration follows onCreate/onRestart and onStop.
 */
package com.lanravo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanravo.R;
import com.lanravo.api.MatchManager;
import com.lanravo.api.SingletonBus;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.fragment.WelcomeFragment;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.User;
import com.lanravo.mopub.mobileads.AdProviderMoPub;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.sso.LanravoAccount.LanravoAccount;
import com.lanravo.sso.LanravoAccount.LanravoAccountPicker;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LoginUtil;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;

import java.util.ArrayList;

/**
 * This activity is responsible for dialog-driven functionality such as user account creation/edit
 * and forgot password.
 */
public class WelcomeActivity extends PassthroughActivity
        implements ForgotLoginDialog.ResetPasswordListener
{

    public static final String SIGN_IN_EXISTING = "lanravo.sign_in_existing";
    /**
     * Boolean intent extra read by checkUserState; when true and at least one account exists, the
     * welcome fragment opens with newInstance(true) even if the user is not logged in.
     */
    public static final String IS_BACK_FROM_FTUE = "IS_BACK_FROM_FTUE";
    public static final String IS_DIALOG_SHOWED = "IS_DIALOG_SHOWED";

    /**
     * Intent extra key for an ArrayList of manifest error strings; onCreate takes the error path
     * only when this list is non-null and non-empty.
     */
    public static String STARTUP_ERRORS = "lanravo_startup_errors";
    public static String EMULATOR_ERROR = "lanravo_emulator_error";

    private LanravoUserPreferences mPref;
    private LanravoPreferences globalPref;
    /**
     * Created in onCreate on the valid path and set to null in onDestroy, so getManager returns
     * null after destruction or when startup errors were found.
     */
    public MatchManager mManager;
    public User mUser;

    /**
     * Set on the first resume after a valid start, so checkUserState runs once per activity
     * instance rather than on every return to the foreground.
     */
    private boolean hasPromptedSSO = false;
    /**
     * True only when onCreate found no startup errors; mPref, globalPref and mManager are assigned
     * only then, so onRestart and onResume check it before touching the bus or preferences.
     */
    private boolean isManifestValid = false;

    LoginUtil util;

    // Flag to indicate when Welcome Activity has started being destroyed.
    private volatile boolean isOnDestroyCalled = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        util = LoginUtil.getInstance(this);

        // ensure the manifest test has passed.
        ArrayList<String> startupManifestErrors =
                getIntent().getStringArrayListExtra(WelcomeActivity.STARTUP_ERRORS);

        // check for manifest test errors
        if (startupManifestErrors != null && startupManifestErrors.size() > 0)
        {
            // The list's toString gives "[a, b]", and stripping brackets and turning commas into
            // newlines puts "a" and " b" on separate lines under the failure message; nothing is
            // registered on this path and the only button exits Lanravo.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.skz_integration_menu_alert)
                    .setMessage(getString(R.string.skz_integration_menu_failure_dialog) + "\n" +
                            startupManifestErrors.toString()
                                    .replace("[", "")
                                    .replace("]", "")
                                    .replace(",", "\n"))
                    .setPositiveButton(R.string.skz_debug_menu_ok,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    GameUtils.exitLanravo(WelcomeActivity.this);
                                }
                            })
                    .show();
        }
        else
        {
            isManifestValid = true;
            mManager = new MatchManager(this);
            // This is paired with unregister in onStop; onRestart registers again.
            SingletonBus.INSTANCE.register(this);
            SingletonBus.INSTANCE.setPaused(false);

            mPref = LanravoUserPreferences.instance(this);
            globalPref = LanravoPreferences.instance(this);
            mUser = mPref.getUser();
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (isManifestValid)
        {
            // Re-registers what onStop unregistered, guarded because on the error path onCreate
            // never registered with the bus.
            SingletonBus.INSTANCE.register(this);
            SingletonBus.INSTANCE.setPaused(false);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (!hasPromptedSSO && isManifestValid)
        {
            hasPromptedSSO = true;
            checkUserState();
        }
        // Runs on every resume, unlike checkUserState.
        AppUtils.warnIfSandbox(this);
    }

    /**
     *
     * This method handles the user flow for the user we investigate to
     * determine the moment of the flow, loading necessary fragments.
     */
    public void checkUserState()
    {
        // Not logged in while a grant is stored shows the connection-error dialog; its OK calls
        // checkUserState again, so the user retries until this condition no longer holds, and no
        // Cancel button is offered.
        if(!mPref.isLoggedIn() && globalPref.getGrant() != null)
        {
            GeneralAlertDialog.NoticeDialogListener listener =
                    new GeneralAlertDialog.NoticeDialogListener()
            {
                @Override
                public void onDialogPositiveClick(DialogFragment dialog)
                {
                    checkUserState();
                }

                @Override
                public void onDialogNegativeClick(DialogFragment dialog)
                {
                }
            };

            GeneralAlertDialog alertDialog = GeneralAlertDialog
                    .newInstance(null, GeneralAlertDialogType.HTTP_CONNECTION_ERROR);
            // Listener and button flags go through static setters on the class rather than the
            // instance, so they are set here before show.
            GeneralAlertDialog.setListener(listener);
            GeneralAlertDialog.setShowCancelButton(false);
            GeneralAlertDialog.setShowOkButton(true);
            alertDialog.show(getSupportFragmentManager());
        }
        else
        {

            boolean isBackFromFtue =
                    getIntent().getBooleanExtra(WelcomeActivity.IS_BACK_FROM_FTUE, false);

            AccountAuthController accountManager = AccountAuthController.getInstance(this);
            int accountsCount = accountManager.getAccountCount();

            // Worked routing: 0 accounts shows a plain WelcomeFragment; back from FTUE or logged
            // in shows newInstance(true); otherwise 2 or more accounts, or 1 account in the
            // sandbox, opens the picker, and 1 account outside the sandbox logs in automatically.
            if (accountsCount == 0)
            {
                setFragment(new WelcomeFragment());
            }
            else if (isBackFromFtue || mPref.isLoggedIn())
            {// back from FTUE or already logged in, so let's add the first fragment
                setFragment(WelcomeFragment.newInstance(true));
            }
            else
            {
                // In this branch accountsCount is already at least 1, so the second test comes
                // down to whether the sandbox environment is active.
                if ((accountsCount > 1) ||
                        ((accountsCount >= 1) && globalPref.isSandboxEnvironment()))
                {// more than one account, or any account in sandbox: let the user pick
                    LanravoAccountPicker.displayAccountPicker(this,
                            new LanravoAccountPicker.AccountPickerHandler()
                            {
                                @Override
                                public void completion(LanravoAccount selected)
                                {
                                    handleSelectedAccount(selected);
                                }
                            });
                }
                else
                {
                    // Only one account exists here, so index 0 is it, and its stored credential is
                    // looked up by the account name.
                    LanravoAccount selected = accountManager.getLanravoAccounts().get(0);
                    util.login(selected.getName(), accountManager
                                    .getUserCredential(selected.getName()),
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    LoginUtil.launchHomeAfterSignInNoFtue(
                                            WelcomeActivity.this, true, false, true);
                                }
                            }, new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    ContraUtils.log(WelcomeActivity.this.getClass().getSimpleName(), "e",
                                            "Welcome failed to login user");
                                    // A failed automatic login falls back to the welcome fragment
                                    // built with newInstance(false).
                                    WelcomeActivity.this.setFragment(
                                            WelcomeFragment.newInstance(false));
                                }
                            },
                            true);
                }
            }
        }
    }

    /**
     * Completion handler for the account picker: a non-null account is logged in with its stored
     * credential, while null clears the seen-FTUE flag and returns to the welcome fragment with
     * newInstance(false).
     */
    private void handleSelectedAccount(LanravoAccount account)
    {
        if (account != null)
        {
            String userId = account.getName();
            String password = AccountAuthController.getInstance(this).getUserCredential(userId);

            util.login(userId, password,
                    new Runnable()
                    {
                        // The progress dialog shown before launching home is dismissed in
                        // onDestroy.
                        @Override
                        public void run()
                        {
                            // Display progress dialog
                            ProgressModalDialog.show(getSupportFragmentManager());
                            // Start Home Activity
                            LoginUtil.launchHomeAfterSignInNoFtue(
                                    WelcomeActivity.this, true, false, true);
                        }
                    }, new Runnable()
                    {
                        // On failure the user chooses between the forgot-password dialog and the
                        // manual SignInFragment.
                        @Override
                        public void run()
                        {
                            // login failed: offer password reset or manual sign in
                            new AlertDialog.Builder(WelcomeActivity.this)
                                    .setTitle(R.string.skz_sign_in_error_title)
                                    .setMessage(R.string.skz_sign_in_error_prompt)
                                    .setNegativeButton(R.string.skz_sign_in_error_forget,
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which)
                                                {
                                                    launchForgotPassword();
                                                }
                                            })
                            .setPositiveButton(R.string.skz_sign_in_okay,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            setFragment(new SignInFragment());
                                        }
                                    }).create().show();
                        }
                    },
                    true);
        }
        else
        {
            mPref.setSeenFTUE(false);
            setFragment(WelcomeFragment.newInstance(false));
        }
    }

    /**
     * onStop Main life cycle for WelcomeActivity
     */
    @Override
    public void onStop()
    {
        super.onStop();

        try
        {
            // Any exception from the bus calls is printed and swallowed, so onStop completes even
            // when onCreate took the error path and registered nothing.
            SingletonBus.INSTANCE.unregister(this);
            SingletonBus.INSTANCE.setPaused(true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy()
    {
        // Set before super.onDestroy so isOnDestroyCalled reports true from the start of teardown;
        // the field is volatile so other threads see the latest value.
        isOnDestroyCalled = true;
        super.onDestroy();
        AdProviderMoPub.onDestroy();
        mManager = null;
        // Removes any progress dialog left by a successful picker login.
        ProgressModalDialog.dismiss(getSupportFragmentManager());
    }

    /**
     * Lets code holding this activity check whether teardown has started before acting on it.
     */
    public boolean isOnDestroyCalled()
    {
        return isOnDestroyCalled;
    }

    public MatchManager getManager()
    {
        return mManager;
    }

    // used to launch any dialog driven fragments
    public void setFragment(final Fragment fragment)
    {
        // Skips the transaction once the activity is destroyed; callers include login and dialog
        // callbacks.
        if (isDestroyed())
        {
            return;
        }

        // Every fragment goes under the tag SKZ_FTUE_FRAGMENT, which onBackPressed uses to find
        // the current one; commitAllowingStateLoss avoids the IllegalStateException that commit
        // throws after state is saved, at the cost of this change being lost if that state is
        // restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contents_container, fragment, "SKZ_FTUE_FRAGMENT")
                .addToBackStack("welcome")
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed()
    {
        // disable back button except for when it is visible in FTUE Fragment
        // user should use the FTUE back button to go back in the wizard
        Fragment fragmentFTUE = getSupportFragmentManager()
                .findFragmentByTag("SKZ_FTUE_FRAGMENT");
        // Back is ignored only when the FTUE fragment's view exists and its back button is GONE.
        // Every other case exits Lanravo after a 300 ms delay. super.onBackPressed is never called,
        // so the "welcome" back stack is never popped by Back.
        if (fragmentFTUE != null)
        {
            View view = fragmentFTUE.getView();
            if (view != null)
            {
                // The found view's visibility is read without a null check, so every fragment with
                // a view under this tag must contain skz_ftue_back_btn.
                View ftueBackBtn = view.findViewById(R.id.skz_ftue_back_btn);
                if (ftueBackBtn.getVisibility() == View.GONE)
                {
                    return;
                }
            }
        }
        GameUtils.exitLanravoWithDelay(this, 300);
    }

    @Override
    public void resetPasswordRequestSent()
    {
        // ResetPasswordListener callback; shows a notice that the password reset request was sent.
        GeneralAlertDialog.newInstance(R.string.skz_password_reset_sent, false, true, false)
                .show(getSupportFragmentManager());
    }

    private void launchForgotPassword()
    {
        // Cancelling the forgot-password dialog returns the user to the manual SignInFragment.
        ForgotLoginDialog forgotDialog = ForgotLoginDialog.newInstance();
        forgotDialog.setOnCancelRunnable(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setFragment(new SignInFragment());
                    }
                });
        forgotDialog.show(getSupportFragmentManager(), "forgot_login_dialog");
    }

}
