/*
 * Plays background music and sound effects through one lazily created manager whose state all the
 * static methods share. At most one Music stream is held at a time: startMusic resumes it when the
 * same file is asked for again, and otherwise disposes it before opening the new one, looping by
 * default. Sounds come from the AssetCache asset manager and are loaded synchronously on first
 * use. dispose releases the stream and forgets the instance, so the next call starts again from
 * the defaults.
 */
package per.sunmes.lesrb.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.util.GameContext;

public final class AudioManager {
	/**
	 * Both switches start on and both volumes at full, and a manager rebuilt after dispose starts
	 * from these values again.
	 */
	private AudioManager() {
		musicEnabled = true;
		soundEnabled = true;
		musicListeners = new Array<Callback<Boolean>>();
		soundListeners = new Array<Callback<Boolean>>();
		soundCache = new HashMap<String, Sound>();
		musicVolume = 1.0f;
		soundVolume = 1.0f;
	}
	
	static private AudioManager instance;
	static private AudioManager getInstance() {
		if (instance == null) {
			instance = new AudioManager();
		}
		return instance;
	}
	
	static public void dispose() {
		if (instance != null) {
			if (instance.music != null) {
				instance.music.dispose();
				instance.music = null;
			}
			for (Sound sound : instance.soundCache.values()) {
				sound.dispose();
			}
			instance.soundCache.clear();
			instance = null;
		}
	}
	
	// MUSIC
	private String musicName;
	private Music music;
	private boolean musicEnabled;
	private boolean soundEnabled;
	private Array<Callback<Boolean>> musicListeners;
	private Array<Callback<Boolean>> soundListeners;
	private Map<String, Sound> soundCache;
	private float musicVolume;
	private float soundVolume;
	
	public static boolean isMusicEnabled() {
		return getInstance().musicEnabled;
	}
	
	public static boolean isSoundEnabled() {
		return getInstance().soundEnabled;
	}
	
	public static void setMusicEnabled(boolean enabled) {
		AudioManager manager = getInstance();
		// Listeners run only on a real change, so setting the current value again does nothing.
		if (manager.musicEnabled != enabled) {
			manager.musicEnabled = enabled;
			for (Callback<Boolean> listener: manager.musicListeners) {
				listener.onResult(enabled);
			}
			// A held stream follows the switch at once: it is resumed when music is turned on and
			// not playing, and paused when turned off.
			if (manager.music != null) {
				if (manager.musicEnabled && !manager.music.isPlaying()) {
					manager.music.play();
					manager.music.setVolume(manager.musicVolume);
				} else if (!manager.musicEnabled && manager.music.isPlaying()) {
					manager.music.pause();
				}
			}
		}
	}
	
	public static void setSoundEnabled(boolean enabled) {
		AudioManager manager = getInstance();
		if (manager.soundEnabled != enabled) {
			manager.soundEnabled = enabled;
			for (Callback<Boolean> listener: manager.soundListeners) {
				listener.onResult(enabled);
			}
		}
	}
	
	public static Music playMusic(String resourceName) {
		return getInstance().startMusic(resourceName);
	}
	
	public static Music playMusicOnce(String resourceName) {
		// startMusic always turns looping on, so it is switched off afterwards; when the same file
		// is already held, this also stops the existing stream from looping.
		Music result = getInstance().startMusic(resourceName);
		if (result != null) {
			result.setLooping(false);
		}
		return result;
	}
	
	public static Sound playSound(String resourceName) {
		AudioManager manager = getInstance();
		Sound result = null;
		result = loadSound(resourceName);
		// The Sound is returned even when effects are off, so a caller can still hold it; it is
		// just not played.
		if (result != null && manager.soundEnabled)
		{
			result.play(manager.soundVolume);
		}
		return result;
	}
	
	public static String getMusicName() {
		return getInstance().musicName;
	}
	
	public static Music getMusic() {
		return getInstance().music;
	}
	
	
	private static Sound loadSound(String filename) {
		Sound result = null;
		try {
			// The first request loads the sound synchronously and later requests find it already
			// loaded; any failure is logged and null is returned.
			if (!AssetCache.getAssetManager().isLoaded(filename, Sound.class)) {
				AssetCache.getAssetManager().load(filename, Sound.class);
				AssetCache.getAssetManager().finishLoadingAsset(filename);
			}
			result = AssetCache.getAssetManager().get(filename, Sound.class);
		} catch (Exception ex) {
			ex.printStackTrace();
			GameContext.mode.log("getLoadAssetSound> asset load sound named [" 
					+ filename + "] faild!");
		}
		return result;
	}
	
	
	private Music startMusic(String filename) {
		Music result = null;
		if (music != null) {
			// Asking for the held file again resumes it, when music is enabled, instead of
			// reopening it.
			if (musicName.equals(filename)) {
				if (musicEnabled) {
					music.play();
					music.setVolume(musicVolume);
				}
				return music;
			}
			
			music.dispose();
			music = null;
		}
		
		// When the file is missing, music stays null and null is returned, and the previous stream
		// has already been disposed.
		if (!AssetCache.getFile(filename).exists()) {
			GameContext.mode.log("PlayMusic> music named [" 
					+ filename + "] not found!");
		} else {
			music = Gdx.audio.newMusic(AssetCache.getFile(filename));
			if (music == null) {
				GameContext.mode.log("PlayMusic> music named [" 
						+ filename + "] read error!");
			} else {
				if (musicEnabled) {
					music.play();
					music.setVolume(musicVolume);
				}
				music.setLooping(true);
				musicName = filename;
				result = music;
			}
		}
		return result;
	}
}
