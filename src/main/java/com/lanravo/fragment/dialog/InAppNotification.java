/*
 * Shows a push message's text as a tappable view that removes itself after DISPLAY_LENGTH
 * milliseconds. A tap removes the fragment first and then passes the message to the home
 * activity's controller to follow its deep link. Both paths go through dismissEarly, which does
 * nothing once the fragment is gone, so the timer firing after a tap is harmless.
 */
package com.lanravo.fragment.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.activity.HomeActivity;
import com.lanravo.push.PushMessage;

/**
 * A push message shown in the home screen, from the "push_message" argument. Tapping it follows
 * the message's deep link.
 */
public class InAppNotification extends Fragment {
    public static final String TAG = "IN_APP_NOTIFICATION";
    /**
     * Milliseconds between two queued notifications.
     */
    public static final int DISPLAY_INTERVAL = 5000;
    /**
     * Milliseconds a notification stays up.
     */
    public static final int DISPLAY_LENGTH = 4000;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with a PushMessage under this key; its message text becomes
        // the view's text.
        final PushMessage pushMessage = getArguments().getParcelable("push_message");
        TextView view = new TextView(inflater.getContext());
        view.setText(pushMessage.message);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is read before removal, while the fragment is still attached to it.
                HomeActivity home = (HomeActivity) getActivity();
                dismissEarly();
                home.mController.handlePushMessageDeepLink(pushMessage);
            }
        });
        // The timer is posted on the view itself: 4000 ms after the view is created, it removes
        // the notification.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissEarly();
            }
        }, DISPLAY_LENGTH);
        return view;
    }

    public void dismissEarly() {
        // The isAdded check makes a repeat call a no-op. The destroyed check avoids starting a
        // transaction on a manager that can no longer run one. Allowing state loss lets removal
        // proceed even after the activity has saved its state.
        if (isAdded() && !getFragmentManager().isDestroyed()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
