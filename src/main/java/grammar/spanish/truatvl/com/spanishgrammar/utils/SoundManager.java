/*
 * Keeps one lazily created shared instance whose single MediaPlayer plays clips from the
 * downloaded audio folder. Each call releases the previous player and builds a fresh one.
 */
package grammar.spanish.truatvl.com.spanishgrammar.utils;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

/**
 * Plays the downloaded pronunciation clips, one at a time: a new clip stops the one playing.
 */
public class SoundManager {
    private static SoundManager sInstance;
    private MediaPlayer mPlayer;

    public static synchronized SoundManager getInstance() {
        if (sInstance == null) {
            sInstance = new SoundManager();
        }
        return sInstance;
    }

    public void playAudio(Context context, String audioFile) {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            // prepare blocks, so a missing or unreadable file fails here with an IOException that
            // is only logged. The unused player stays in mPlayer until the next call releases it.
            mPlayer.setDataSource(new File(CheckSoundDownloaded.getAudioDir(context), audioFile).getPath());
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            LogUtils.d("__audio", e.toString());
        }
    }
}
