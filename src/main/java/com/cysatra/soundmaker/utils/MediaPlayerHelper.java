/*
 * Keeps one MediaPlayer behind a lazily made singleton that holds only the application context.
 * Each play releases the previous player and builds a new one for a raw resource or a file. It
 * prepares the player synchronously, applies the stored volume, speed and pitch, starts it and
 * tells the single listener. Completion goes to whichever listener is set when the sound ends.
 */
package com.cysatra.soundmaker.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;

import java.io.File;

/**
 * One player for the whole app: voice samples and works play through it, one at a time, with the
 * volume, speed and pitch last set.
 */
public class MediaPlayerHelper {

    public interface OnMediaPlayerListener {
        void onStart();

        void onComplete();
    }

    private static MediaPlayerHelper sInstance;

    private final Context context;

    private MediaPlayer mediaPlayer;

    private OnMediaPlayerListener listener;

    private float volume = 1.0f;

    private float speed = 1.0f;

    private float pitch = 1.0f;

    private MediaPlayerHelper(Context context) {
        // The application context outlives any screen, so the singleton keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized MediaPlayerHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaPlayerHelper(context);
        }
        return sInstance;
    }

    public void setOnMediaPlayerListener(OnMediaPlayerListener listener) {
        this.listener = listener;
    }

    public void setVolume(float volume) {
        // Volume, speed and pitch take effect from the next play; the sound already playing keeps
        // its values.
        this.volume = volume;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void play(int rawResId) {
        // Raw resources are addressed by an android.resource URI built from the package name and
        // the id.
        play(Uri.parse("android.resource://" + context.getPackageName() + "/" + rawResId));
    }

    public void play(String path) {
        play(Uri.fromFile(new File(path)));
    }

    private void play(Uri uri) {
        // Releasing first means a new play always cuts off the sound before it.
        reset();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            });
            // prepare blocks the calling thread until the source is ready.
            mediaPlayer.prepare();
            mediaPlayer.setVolume(volume, volume);
            // Speed and pitch need API 23, so older devices play at normal speed and pitch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(pitch));
            }
            mediaPlayer.start();
            if (listener != null) {
                listener.onStart();
            }
        } catch (Exception e) {
            // A failure is only logged. onStart is not called, and the half-made player stays
            // until the next reset.
            e.printStackTrace();
        }
    }

    public void stop() {
        // stop keeps the player; reset or the next play releases it.
        if (isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Lets go of the current player; the next play starts a new one.
     */
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }
}
