/*
 * Shows the offline message. It checks connectivity on each resume and, while resumed, on every
 * connectivity broadcast. Once connected, it finishes and runs the Runnable stored as a binder in
 * the RELAUNCH_LANRAVO bundle extra.
 */
package com.lanravo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.util.NetworkStateListener;

/**
 * Shown while offline. Once the network is back it runs the NetworkStateRunnable it was handed in
 * the "RelaunchLanravo" bundle and closes.
 */
public class NoNetworkActivity extends AppCompatActivity {
    public static final String RELAUNCH_LANRAVO = "RelaunchLanravo";

    /**
     * Registered only between onResume and onPause, so broadcasts sent while paused are missed.
     * onResume's own check covers them.
     */
    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            relaunchIfConnected();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ((TextView) findViewById(R.id.skz_message_title)).setText(R.string.skz_no_network_title);
        ((TextView) findViewById(R.id.skz_message_text)).setText(R.string.skz_no_network_message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        relaunchIfConnected();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mConnectivityReceiver);
    }

    private void relaunchIfConnected() {
        // The isFinishing check keeps a later broadcast from running the relaunch a second time
        // after finish.
        if (isFinishing() || !NetworkStateListener.isNetworkConnected(this)) {
            return;
        }
        Bundle bundle = getIntent().getBundleExtra(RELAUNCH_LANRAVO);
        // The binder stored under the key must also implement Runnable, or the cast throws. With
        // no bundle, the screen just closes.
        Runnable relaunch = bundle == null ? null : (Runnable) bundle.getBinder(RELAUNCH_LANRAVO);
        // finish comes before run, so whatever the Runnable starts opens with this screen already
        // leaving.
        finish();
        if (relaunch != null) {
            relaunch.run();
        }
    }
}
