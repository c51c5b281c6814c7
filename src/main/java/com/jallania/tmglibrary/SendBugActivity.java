/*
 * Bug report screen. A click trims the player's text and refuses it with a toast when it is empty.
 * Otherwise it fills the bug_rapport string with the text, the device model, the Android release
 * and the saved Play services status, sends it in a SENDTO mailto intent and closes the screen.
 */
package com.jallania.tmglibrary;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jallania.melimots.R;

/**
 * Bug report: the player's text, the device and the Play services status saved at start go to
 * the device's mail app.
 */
public class SendBugActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_bug);
        final EditText bugText = (EditText) findViewById(R.id.bug_texte);
        findViewById(R.id.bug_envoyer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim makes a text of only spaces count as empty.
                String text = bugText.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(SendBugActivity.this, R.string.bug_texte_vide, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The empty "mailto:" gives no recipient. ACTION_SENDTO with a mailto URI is what
                // limits the choice to mail apps.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.bug_sujet));
                // The status is read from the shared preferences, so it is the value last written
                // by save(), or "" if nothing was ever saved.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.bug_rapport, text, Build.MODEL,
                        Build.VERSION.RELEASE, GamePreferences.getGooglePlayStatus()));
                startActivity(intent);
                // The screen closes only on the path that started the mail intent; the empty-text
                // path stays open.
                finish();
            }
        });
    }
}
