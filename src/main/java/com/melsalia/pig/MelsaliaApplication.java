/*
 * Holds process-wide game state, the sound pool and the screen size, reached through the static
 * getInstance. The instance created by the framework registers itself in the constructor.
 * screenWidth and screenHeight stay -1 until assigned elsewhere.
 */
package com.melsalia.pig;

import android.app.Application;

import com.melsalia.sounds.CddSound;
import com.melsalia.sounds.CddSoundPool;

/**
 * 在android平台上，应用程序的运行和销毁是没有明确的接口的，
 * 因为并不是简单的“应用程序退出”的事件。
 * 
 * 从android文档看，系统会在两种情况下销毁应用程序：
 * 1）运行应用的界面后退（按back键），  
 * 2）或者用户按了home键，然后程序没有运行状态，但是系统里有运行的它，
 * 如果长时间没有机会执行，则被销毁。
 * 
 */
public class MelsaliaApplication extends Application{  	
	/**
	 * 声音池的持有与操作
	 */
	public CddSoundPool soundPool;
	public int screenWidth = -1;
	public int screenHeight = -1;
	/**
	 * 加载游戏所需的声音
	 */
	public void initGameSound() {
		// Replaces the pool and loads three sound maps into it; destroySound must come after this,
		// because soundPool is null until then.
		soundPool = new CddSoundPool();
		soundPool.initSounds(this);
		soundPool.loadSfxs(CddSound.soundMap);
		soundPool.loadSfxs(CddSound.womanSoundMap);
		soundPool.loadSfxs(CddSound.manSoundMap);
	}
	public void destroySound(){
		soundPool.destroy();
	}  		
	/**
	 * 单例模式
	 */    	
	private static MelsaliaApplication instance = null;  	
	public MelsaliaApplication() {  		
		instance = this;  	
	}  		
	/**
	 * Returns the registered instance, creating a plain one only if none has been constructed.
	 */
	public static synchronized MelsaliaApplication getInstance() {
		if(instance == null){
			instance = new MelsaliaApplication();
		}
		return instance;
	}
	
	/** 
	 * 当终止应用程序对象时调用，不保证一定被调用，也就是说， 
	 * 如果内存不够的情况下，所有的后台程序都被杀死，而并不调用这个方法，一般来说，整个应用程序运行期间，这个方法不被调用。 
	 */  	
	@Override  	
	public void onTerminate() {  		
		super.onTerminate();  	
	}  		
	  	
	@Override  	
	public void onCreate() {  		
		super.onCreate();  	
	}  		
	/** 
	 * 当终端低内存情况下调用。在所有的应用程序结束后后台程序结束后就调用这个方法。 
	 */  	
	@Override  	
	public void onLowMemory() {  		
		super.onLowMemory();  	
	}
}
