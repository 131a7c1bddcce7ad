/*
 * Fills the shared message layout with the rooted-device title and text. This class sets no
 * listeners, so the screen only informs the player.
 */
package com.lanravo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.lanravo.R;

/**
 * Tells the player that Lanravo can't be played on this rooted device.
 */
public class RootedDeviceDetected extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ((TextView) findViewById(R.id.skz_message_title)).setText(R.string.skz_rooted_title);
        ((TextView) findViewById(R.id.skz_message_text)).setText(R.string.skz_rooted_message);
    }
}
