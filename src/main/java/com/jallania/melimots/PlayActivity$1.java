package com.jallania.melimots;

import com.google.android.gms.ads.AdListener;

/**
 * Overrides no callback, so every ad event uses AdListener's empty default.
 */
final class PlayActivity$1 extends AdListener {
    PlayActivity$1(PlayActivity activity) {
    }
}
