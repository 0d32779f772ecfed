/*
 * Maps the sound numbers later passed to CddSoundPool.play onto raw resources; the maps are filled
 * once, when the class loads, and the two voice maps stay empty.
 */
package com.melsalia.sounds;

import com.melsalia.pig.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏音效：soundPool.play(n) 的编号 n 对应的声音资源
 */
public class CddSound {
	/** 1 牌桌事件，2 赢，3 输，4 点击，5 出牌，6 不出/出牌无效 */
	public static final Map<Integer, Integer> soundMap = new HashMap<Integer, Integer>();
	/** 女声语音（本游戏没有用到的编号） */
	public static final Map<Integer, Integer> womanSoundMap = new HashMap<Integer, Integer>();
	/** 男声语音（本游戏没有用到的编号） */
	public static final Map<Integer, Integer> manSoundMap = new HashMap<Integer, Integer>();

	static {
		// Each key is a number that play(n) accepts once this map has been given to loadSfxs.
		soundMap.put(1, R.raw.table_event);
		soundMap.put(2, R.raw.win);
		soundMap.put(3, R.raw.lose);
		soundMap.put(4, R.raw.click);
		soundMap.put(5, R.raw.play_card);
		soundMap.put(6, R.raw.pass);
	}
}
