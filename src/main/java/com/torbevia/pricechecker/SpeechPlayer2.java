/*
 * Plays a list of asset sounds in order on a single reused ExoPlayer. start resets the position
 * and calls playNext, which loads and plays one asset. The listener registered in the constructor
 * calls playNext each time playback reaches STATE_ENDED, until the list runs out or stop sets the
 * flag. release frees the player for good, and no method builds a new one.
 */
package com.torbevia.pricechecker;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.List;

public class SpeechPlayer2 {
    private final Context context;
    private ExoPlayer player;
    private int currentIndex = 0;
    private List<String> soundNames;
    private boolean stopped;

    public SpeechPlayer2(Context context) {
        this.context = context;

        player = new ExoPlayer.Builder(context).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // This check, together with the one in playNext, keeps an item that ends after
                // stop from advancing the queue.
                if (playbackState == Player.STATE_ENDED && !stopped) {
                    playNext();
                }
            }
        });
    }

    public void start(List<String> soundNames) {
        if (soundNames == null || soundNames.isEmpty()) return;
        this.soundNames = soundNames;
        currentIndex = 0;
        stopped = false;
        playNext();
    }

    private void playNext() {
        if (stopped) return;
        if (currentIndex >= soundNames.size()) return;

        String assetPath = soundNames.get(currentIndex++);
        try {
            MediaItem item = MediaItem.fromUri(Uri.parse("asset:///" + assetPath));
            player.setMediaItem(item);
            player.prepare();
            player.play();
            EventLogger.info("Playing: " + assetPath);
        } catch (Exception e) {
            EventLogger.error("playNext error: " + e.getMessage());
        }
    }

    public void stop() {
        stopped = true;
        currentIndex = 0;
        if (player != null) {
            player.stop();
            player.clearMediaItems();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
