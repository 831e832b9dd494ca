package com.mirabex;

import static com.mirabex.RadioHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startLoadsTheStationAndPlaysAfterTheSplash() throws Exception {
        ActivityController<RadioPlayer> controller = RadioHost.created();
        RadioPlayer player = controller.get();
        List<String> splashTexts = new ArrayList<>();
        ((TextView) player.findViewById(R.id.splash_loading)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                splashTexts.add(s.toString());
            }
        });
        controller.start().postCreate(null).resume().visible();
        waitFor("splash gone", () -> player.findViewById(R.id.begin_screen) == null, 30000);
        waitFor("audio mode detected", () -> Kernel.get().getBooleanPreference(player, R.string.pref_radio_settings_detected), 30000);
        waitFor("On Air", () -> Kernel.get().getMediaServiceAccessor().state() == 1
                && player.findViewById(R.id.main_onAirText).getVisibility() == View.VISIBLE, 30000);
        assertEquals("2", Kernel.get().getPreference(player, R.string.pref_audio_mode));
        assertTrue(splashTexts.contains("First FM loaded"));
        assertTrue(splashTexts.contains("Starting in 1…"));
        assertEquals("First FM", Kernel.get().getStationProfile().getName());
    }
}
