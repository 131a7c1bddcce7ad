package com.lanravo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanravo.R;

/**
 * Base of the SDK's dialog-driven screens: an empty container that fragments are put in.
 */
public class PassthroughActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passthrough);
    }
}
