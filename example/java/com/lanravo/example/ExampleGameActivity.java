/*
 * Builds the example game's screen in code: a vertical layout with a title and a Play button whose
 * click passes this activity to Lanravo.launch. The button gets a fixed id so that a run under
 * Robolectric can find it and click it.
 */
package com.lanravo.example;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.Lanravo;
import com.lanravo.LanravoActivity;

/**
 * An example game's screen: a LanravoActivity whose "Play" button starts Lanravo.
 */
public class ExampleGameActivity extends LanravoActivity {
    /**
     * ExampleGameRun finds the button by this id, so the value set here and the value it looks up
     * must stay the same.
     */
    public static final int PLAY_BUTTON_ID = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so that LanravoActivity is set up before setContentView goes
        // through its override.
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Example game");
        layout.addView(title);
        Button play = new Button(this);
        play.setId(PLAY_BUTTON_ID);
        play.setText("Play");
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Lanravo.launch(ExampleGameActivity.this);
            }
        });
        layout.addView(play);
        setContentView(layout);
    }
}
