/*
 * Shows the animated tutorial and an OK button whose action depends on two intent flags. With
 * "aide" set, the button just closes the screen. With "online" set, it asks the server for the
 * current online game, and onResponse then starts PlayOnlineActivity with the game ids and elapsed
 * seconds the server returns. Otherwise the button starts PlayActivity for offline play. The
 * loading flag, the progress bar and the button text track the pending request, and
 * showNetworkError resets them when the request or the parsing of its reply fails.
 */
package com.jallania.melimots;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallania.core.crypto.Encryptor;
import com.jallania.melimots.gameplay.TutoBoutonLayout;
import com.jallania.tmglibrary.GamePreferences;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutoActivity extends AppCompatActivity implements GameLoadListener {

    private TutoBoutonLayout tutoLayout;
    private LinearLayout okButtonLayout;

    TextView okText;
    ImageView okImage;
    ProgressBar progressBar;
    boolean online = false;
    /**
     * help takes priority over online in the click handler.
     */
    boolean help = false;
    boolean loading = false;

    AnimationDrawable tutoAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Récupère les infos, si le joueur veut jouer en ligne
        Bundle extras = getIntent().getExtras();
        // A missing key reads as false, so with neither flag the offline path is taken.
        online = extras.getBoolean("online");
        help = extras.getBoolean("aide");

        setContentView(R.layout.activity_tuto);

        tutoLayout = (TutoBoutonLayout) findViewById(R.id.imageview_tuto);
        okText = (TextView) findViewById(R.id.text_bouton_ok_tuto);
        okImage = (ImageView) findViewById(R.id.tuto_image_ok);
        progressBar = (ProgressBar) findViewById(R.id.tuto_online_infos_progressbar);
        okButtonLayout = (LinearLayout) findViewById(R.id.layout_button_ok);

        okButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (help) {
                    finish();
                } else if (online) {
                    // loading blocks repeated taps while a request is in flight. onResponse
                    // clears it, whether the request failed or succeeded.
                    if (!loading) {
                        loading = true;
                        okImage.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        okText.setText(getString(R.string.loading_message));
                        String login = GamePreferences.getLogin();
                        // Unlike the in-game poll, no game id or score is sent.
                        HashMap<String, String> datas = new HashMap<>(2);
                        datas.put("login", login);
                        Encryptor encryptGenerator = new Encryptor();
                        String encrypt;
                        try {
                            encrypt = Encryptor.encode(encryptGenerator.encrypt(login));
                        } catch (Exception e) {
                            encrypt = "error";
                        }
                        datas.put("encrypt", encrypt);
                        datas.put("model", Build.MODEL);
                        datas.put("country", TutoPreferences.getCountry());
                        OnlineGameTask task = new OnlineGameTask("online_game.php", datas, TutoActivity.this);
                        task.execute();
                    }
                } else {
                    Intent intent = new Intent(TutoActivity.this, PlayActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Si l'utilisateur a demandé l'aide
        if (help) {
            // In help mode the button label becomes OK instead of its default text.
            okText.setText(getString(R.string.ok_melimots));
        }

        // Set here but started in onWindowFocusChanged, once the view is attached and visible.
        tutoLayout.setBackgroundResource(R.drawable.tuto_animation_fr);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on each regain of focus and fetches the drawable set in onCreate.
        if (hasFocus) {
            tutoAnimation = (AnimationDrawable) tutoLayout.getBackground();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tutoAnimation.start();
                }
            });
        }
    }

    @Override
    public final void onResponse(JSONArray response) {
        // Hidden first, so the progress bar disappears whether the reply succeeds, is null or
        // fails to parse.
        progressBar.setVisibility(View.GONE);
        if (response == null) {
            showNetworkError();
        } else {
            try {
                // Only the first array element is read; any missing key raises a JSON exception
                // and shows the network error.
                JSONObject data = response.getJSONObject(0);
                int idGame = data.getInt("id_game");
                int idGameToPlay = data.getInt("id_game_to_play");
                int secondStart = data.getInt("second_start");
                int nextIdGame = data.getInt("next_id_game");
                int nextIdGameToPlay = data.getInt("next_id_game_to_play");
                Intent intent = new Intent(this, PlayOnlineActivity.class);
                Bundle datasBundle = new Bundle();
                // These keys match the ones PlayOnlineActivity.onCreate reads.
                datasBundle.putInt("id_game", idGame);
                datasBundle.putInt("id_game_to_play", idGameToPlay);
                datasBundle.putInt("second_start", secondStart);
                datasBundle.putInt("next_id_game", nextIdGame);
                datasBundle.putInt("next_id_game_to_play", nextIdGameToPlay);
                intent.putExtras(datasBundle);
                // The button is reset before leaving, so it works again when the player comes
                // back.
                loading = false;
                okImage.setVisibility(View.VISIBLE);
                okText.setText(getString(R.string.tuto_jouer));
                startActivity(intent);
            } catch (JSONException err) {
                showNetworkError();
            }
        }
    }

    private void showNetworkError() {
        loading = false;
        okImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        okText.setText(getString(R.string.network_error));
    }
}
