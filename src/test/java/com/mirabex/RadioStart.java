package com.mirabex;

import static com.mirabex.RadioHost.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README): the station stand-in, then RadioPlayer as its users start it. Prints what the
 * screen shows as it changes for half a minute and writes the splash and the live screen to target/radio-splash.png and
 * target/radio-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioStart {

    @Test
    public void run() throws Exception {
        RadioPlayer player = RadioHost.launch().get();
        System.out.println("stand-in at " + RadioHost.station().baseUrl());
        waitFor("the station", () -> Kernel.get().getStationLogo() != null, 60000);
        // Gives the splash one more second of looper time to draw the logo before it is captured.
        RadioHost.run(1000);
        shot(player, "target/radio-splash.png");
        // The splash counts as gone once begin_screen is no longer in the activity's view tree.
        waitFor("the live screen", () -> player.findViewById(R.id.begin_screen) == null, 60000);
        waitFor("the radio", () -> Kernel.get().getMediaServiceAccessor().state() == 1, 60000);
        String shown = "";
        long end = System.currentTimeMillis() + 30000;
        // Each pass advances the main looper through RadioHost.run(500). Comparing with the last
        // printed line keeps unchanged states out of the output, so only changes of station, song,
        // artist or the On Air mark appear.
        while (System.currentTimeMillis() < end) {
            String now = "station: " + Kernel.get().getStationProfile().getName()
                    + " | song: " + text(player, R.id.main_song_name)
                    + " | artist: " + text(player, R.id.main_artist_name)
                    + (player.findViewById(R.id.main_onAirText).getVisibility() == View.VISIBLE ? " | On Air" : "");
            if (!now.equals(shown)) {
                System.out.println(now);
                shown = now;
            }
            RadioHost.run(500);
        }
        shot(player, "target/radio-screen.png");
    }

    /**
     * Draws the whole decor view into an ARGB_8888 bitmap of the window's current size and writes
     * it as PNG, for which the quality argument has no effect.
     */
    private static void shot(RadioPlayer player, String file) throws Exception {
        View screen = player.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + file);
    }

    /**
     * Casts without a check, so an id that is missing or is not a TextView ends the test with an
     * exception.
     */
    private static String text(RadioPlayer player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }
}
