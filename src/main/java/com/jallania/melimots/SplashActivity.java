/*
 * Shows the launch screen: it plays the splash animation on the logo and, when the animation ends,
 * opens MainActivity for a result. While the animation runs, onCreate checks Google Play services,
 * records whether they are available and a status label for any failure, then calls save on the
 * preferences. Finally it sends an analytics hit through the application's tracker and ignores any
 * failure.
 */
package com.jallania.melimots;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.analytics.d;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jallania.core.App;
import com.jallania.tmglibrary.GamePreferences;
import com.jallania.tmglibrary.TrackerApplication;

public class SplashActivity extends AppCompatActivity {

    private ImageView logoImage;
    private Animation splashAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        logoImage = (ImageView) findViewById(R.id.spash_image);
        splashAnimation = AnimationUtils.loadAnimation(this, R.anim.splash_animation);
        splashAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Request code 0; the splash itself is not finished here.
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivityForResult(intent, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        logoImage.startAnimation(splashAnimation);

        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // Si les services Google Play ne sont pas OK
        if (status != ConnectionResult.SUCCESS) {

            // L'utilisateur n'a pas Google Play
            GamePreferences.setGooglePlayAvailable(false);

            // Each known failure code is stored as the name of its constant; any other code gets a
            // generic label.
            switch (status) {
                case ConnectionResult.SERVICE_MISSING:
                    GamePreferences.setGooglePlayStatus("SERVICE_MISSING");
                    break;
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    GamePreferences.setGooglePlayStatus("SERVICE_VERSION_UPDATE_REQUIRED");
                    break;
                case ConnectionResult.SERVICE_DISABLED:
                    GamePreferences.setGooglePlayStatus("SERVICE_DISABLED");
                    break;
                case ConnectionResult.SERVICE_INVALID:
                    GamePreferences.setGooglePlayStatus("SERVICE_INVALID");
                    break;
                default:
                    GamePreferences.setGooglePlayStatus("ERREUR A CATCHER!");
                    break;
            }

            // Sinon
        } else {

            // L'utilisateur possède GooglePlay
            TutoPreferences.setGooglePlayAvailable(true);
        }

        // Called after both branches, once the availability flag has been set either way.
        TutoPreferences.save();

        // Enregistre l'utilisation de l'application auprès de Google Analytics
        try {
            // Any failure here, including an application object that is not a TrackerApplication,
            // is caught and ignored, so the splash still goes on.
            TrackerApplication application = (TrackerApplication) getApplication();
            application.getTracker(App.TrackerName.APP_TRACKER).a(new d().a());
        } catch (Exception ignored) {
        }
    }
}
