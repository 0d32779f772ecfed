/*
 * Keeps a SoundPool and a table from the game's sound numbers to its sample ids: initSounds must
 * run before loadSfxs, play looks the number up, and destroy releases the pool and empties the
 * table.
 */
package com.melsalia.sounds;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * 声音池：按编号加载并播放音效
 */
public class CddSoundPool {
	private SoundPool soundPool;
	private Context context;
	private final Map<Integer, Integer> soundIds = new HashMap<Integer, Integer>();

	public void initSounds(Context context) {
		this.context = context;
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	}

	public void loadSfxs(Map<Integer, Integer> sounds) {
		for (Map.Entry<Integer, Integer> entry : sounds.entrySet()) {
			soundIds.put(entry.getKey(), soundPool.load(context, entry.getValue(), 1));
		}
	}

	public int play(int sound) {
		Integer id = soundIds.get(sound);
		if (id == null) {
			// A number that was never loaded plays nothing and returns 0.
			return 0;
		}
		return soundPool.play(id, 1.0f, 1.0f, 1, 0, 1.0f);
	}

	public void destroy() {
		soundPool.release();
		soundIds.clear();
	}
}
