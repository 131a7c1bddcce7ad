/*
 * Inflates the sign-in form. Back pops the fragment stack. Sign-in hides any old error and passes
 * the typed username and password to LoginUtil.login with two callbacks: one opens the home screen
 * on success, the other shows the error view when the sign-in is refused.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.util.LoginUtil;

/**
 * Signs the player in with a username and password; a refused sign-in shows the error.
 */
public class SignInFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves the view unattached, because the fragment manager adds it to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        final EditText username = view.findViewById(R.id.skz_sign_in_username);
        final EditText password = view.findViewById(R.id.skz_sign_in_password);
        final View error = view.findViewById(R.id.skz_sign_in_error);
        view.findViewById(R.id.skz_ftue_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.skz_sign_in_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden at the start of each attempt so that a retry doesn't keep showing the
                // last refusal.
                error.setVisibility(View.GONE);
                // The fields are read when the button is clicked, so the callbacks act on the
                // values typed at that moment.
                LoginUtil.getInstance(getActivity()).login(username.getText().toString(),
                        password.getText().toString(),
                        new Runnable() {
                            @Override
                            public void run() {
                                // getActivity is called when the success callback runs, not when
                                // the click happens.
                                LoginUtil.launchHomeAfterSignInNoFtue(getActivity(), true, false, true);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                error.setVisibility(View.VISIBLE);
                            }
                        }, true);
            }
        });
        return view;
    }
}
