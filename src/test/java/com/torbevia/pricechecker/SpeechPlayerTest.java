/*
 * Checks, under Robolectric's shadow media player, that SpeechPlayer makes one player per sound
 * and releases the last one when its list ends, and that a new start ends a sound still playing.
 * Each created shadow is collected so the test can count players and read their states.
 */
package com.torbevia.pricechecker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** SpeechPlayer playing asset sounds one after another. */
@RunWith(RobolectricTestRunner.class)
public class SpeechPlayerTest {

    @Test
    public void eachStartPlaysItsListFromTheFirstSoundAndReleasesTheLastPlayer() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every source reports a 100 ms duration, so one second of looper time lets both sounds
        // finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        SpeechPlayer speech = new SpeechPlayer(RuntimeEnvironment.getApplication());

        speech.start(List.of("demo/apple.jpg", "demo/banana.jpg"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());

        speech.start(List.of("demo/beef.jpg"));
        // Idle runs only work due now, so the sound has started but not reached its 100 ms end.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(2).getState());
        speech.start(List.of("demo/apple.jpg"));
        assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());
    }
}
