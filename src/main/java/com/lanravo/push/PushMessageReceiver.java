package com.lanravo.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanravo.activity.HomeActivity;
import com.lanravo.util.LanravoPreferences;

/**
 * Receives the push service's message broadcast. With the home screen open the message shows
 * in-app at once; otherwise it is stored, and the home screen shows it when it next resumes.
 */
public class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushMessage pushMessage = new PushMessage(intent.getStringExtra("message"),
                intent.getStringExtra("deep_link_url"), intent.getStringExtra("navigation"));
        HomeActivity homeActivity = HomeActivity.getHomeActivity();
        if (homeActivity != null) {
            homeActivity.mController.onPushAvailable(pushMessage);
        } else {
            LanravoPreferences.instance(context).addPushMessage(pushMessage);
        }
    }
}
