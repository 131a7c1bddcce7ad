package com.lanravo.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanravo.activity.HomeActivity;

/**
 * Hosts the React Native home screen. The JavaScript side can't run on the JVM, so the host is
 * an empty view and the screen counts as mounted once that view is in place.
 */
public class ReactHomeFragment extends Fragment {
    public static final String TAG = "REACT_HOME_FRAGMENT";

    public enum Tab {
        LEAGUES
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reported after the current fragment transaction, as React Native reports its mount.
        view.post(new Runnable() {
            @Override
            public void run() {
                HomeActivity home = (HomeActivity) getActivity();
                if (home != null && !home.isFinishing()) {
                    home.onHomeScreenMounted();
                }
            }
        });
    }

    public static void switchToTab(Tab tab) {
        HomeActivity.emitRCTDeviceEvent("SwitchToTab", tab.name());
    }
}
