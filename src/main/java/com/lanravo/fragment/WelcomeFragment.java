/*
 * The first welcome screen. newInstance stores whether a back button shows. Back pops the fragment
 * stack, and sign-in asks the host WelcomeActivity to swap in a SignInFragment.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.R;
import com.lanravo.activity.WelcomeActivity;

/**
 * The first screen of the welcome flow. Its back button shows only when there is a screen to go
 * back to.
 */
public class WelcomeFragment extends Fragment {
    private static final String ARG_SHOW_BACK = "show_back";

    /**
     * The flag goes into the arguments, not a field, so it survives when the fragment is
     * recreated.
     */
    public static WelcomeFragment newInstance(boolean showBack) {
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_BACK, showBack);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        // A fragment built without newInstance has no arguments, so its back button stays hidden.
        boolean showBack = getArguments() != null && getArguments().getBoolean(ARG_SHOW_BACK);
        View back = view.findViewById(R.id.skz_ftue_back_btn);
        back.setVisibility(showBack ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        // The host activity must be a WelcomeActivity, or the cast in the click handler throws.
        view.findViewById(R.id.skz_welcome_sign_in_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WelcomeActivity) getActivity()).setFragment(new SignInFragment());
            }
        });
        return view;
    }
}
