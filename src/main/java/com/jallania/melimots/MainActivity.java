/*
 * Main menu that sends each of four buttons to its screen. Every tutorial launch goes through
 * startTuto, which sets the "online" and "aide" extras. The play button reads the TutoPreferences
 * flag. The first time, it sets the flag and shows the offline tutorial, and every later tap goes
 * straight to PlayActivity.
 */
package com.jallania.melimots;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Main menu: play (through the tutorial the first time), play online, help and bug report.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.button_jouer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TutoPreferences.isTutoDisplayed()) {
                    startActivity(new Intent(MainActivity.this, PlayActivity.class));
                } else {
                    // The flag is set before the tutorial opens. Even if the player leaves the
                    // tutorial without pressing OK, the next tap starts a round directly.
                    TutoPreferences.setTutoDisplayed(true);
                    startTuto(false, false);
                }
            }
        });
        findViewById(R.id.button_jouer_en_ligne).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online play always passes through the tutorial, whatever the flag says, because
                // TutoActivity makes the online request.
                startTuto(true, false);
            }
        });
        findViewById(R.id.button_aide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTuto(false, true);
            }
        });
        findViewById(R.id.button_signaler_bug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SendBugActivity.class));
            }
        });
    }

    /**
     * TutoActivity reads these extra keys, and MenuTest checks them. For example, the help button
     * gives online=false and aide=true.
     */
    private void startTuto(boolean online, boolean help) {
        Intent intent = new Intent(this, TutoActivity.class);
        intent.putExtra("online", online);
        intent.putExtra("aide", help);
        startActivity(intent);
    }
}
