/*
 * Plays a list of asset sounds one after another, with a fresh MediaPlayer for each. start hands
 * the list to playNext, which prepares the next asset asynchronously and starts it when prepared.
 * On completion it releases that player and calls playNext again. stop halts and releases the
 * current player and resets the position, and the stopped flag keeps a pending completion from
 * advancing.
 */
package com.torbevia.pricechecker;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.List;

public class SpeechPlayer {

    private final Context context;
    private AssetManager assetManager;
    private MediaPlayer mediaPlayer;
    private int currentIndex=0;
    private List<String> soundNames;
    private boolean stopped;

    public SpeechPlayer(Context context)
    {
        this.context = context;
        this.assetManager = context.getAssets();
    }

    public void start(List<String> soundNames)
    {

        if (soundNames==null || soundNames.size()==0) return;
        // stop releases any player still held and sets currentIndex back to 0, so the new list
        // plays from its first sound.
        stop();
        stopped = false;
        this.soundNames=soundNames;
        playNext();
    }

    private void playNext()
    {
        if (currentIndex>=soundNames.size()) return;
        String sound = soundNames.get(currentIndex++);
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            EventLogger.error("error what="+what+" extra="+extra);
            // Returning true marks the error as handled, so MediaPlayer skips the completion
            // listener and the sequence ends at the failed sound.
            return true;
        });

        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            EventLogger.error("info what="+what+" extra="+extra);
            return true;
        });

        try
        {
            // openFd works only on assets stored uncompressed; if it throws, the player is
            // released and the return below leaves the remaining sounds unplayed.
            AssetFileDescriptor afd = assetManager.openFd(sound);
            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength());
            afd.close();

            mediaPlayer.setOnPreparedListener(player ->
                    player.start());
            mediaPlayer.prepareAsync();
        }
        catch (Exception e) {
            EventLogger.error(e.getMessage());
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }

        mediaPlayer.setOnCompletionListener(player -> {
            if (!stopped) {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                playNext();
            }
        });
    }

    public void stop()
    {
        stopped = true;
        if (mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentIndex = 0;
    }
}
