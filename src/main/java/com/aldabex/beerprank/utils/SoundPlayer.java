package com.aldabex.beerprank.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays short raw sounds through one SoundPool, keyed by their raw resource id. Playing a sound
 * that is not loaded does nothing.
 */
public class SoundPlayer {

    private Context context;
    private SoundPool soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
    private Map<Integer, Integer> soundIds = new HashMap<>();

    public SoundPlayer(Context pContext) {
        context = pContext;
    }

    public void load(int resId) {
        if (!soundIds.containsKey(resId)) {
            soundIds.put(resId, soundPool.load(context, resId, 1));
        }
    }

    public void unload(int resId) {
        Integer soundId = soundIds.remove(resId);
        if (soundId != null) {
            soundPool.unload(soundId);
        }
    }

    /**
     * loop is the SoundPool loop count: 0 plays once, -1 loops until stopped.
     */
    public void play(int resId, int loop) {
        Integer soundId = soundIds.get(resId);
        if (soundId != null) {
            soundPool.play(soundId, 1f, 1f, 1, loop, 1f);
        }
    }

    public void resume() {
        soundPool.autoResume();
    }
}
