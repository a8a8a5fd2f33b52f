/*
 * Keeps one SaveData in memory, created on first access by reading the save file in local storage
 * or, when there is none, by writing a fresh default one. Callers change the object returned by
 * getSaveData and persist it with save, which rewrites the whole file.
 */
package per.sunmes.lesrb.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import per.sunmes.lesrb.base.SaveCodec;
import per.sunmes.lesrb.save.SaveData;
import per.sunmes.lesrb.save.SaveSerializer;

public final class SaveManager {

	static private SaveManager instance;
	static private SaveCodec store;
	static private SaveManager getInstance() {
		if (instance == null) {
			instance = new SaveManager();
		}
		return instance;
	}
	
	static public void save() {
		getInstance().writeSave();
	}
	
	static public SaveData getSaveData() {
		return getInstance().saveData;
	}
	
	static private String saveFileName = "savedata.dat";
	static private FileHandle getSaveFile() {
		return Gdx.files.absolute(Gdx.files.getLocalStoragePath() + "/" + saveFileName);
	}
	
	private SaveData saveData;
	
	private SaveManager() {
		if (store == null) {
			store = new SaveSerializer();
		}
		
		FileHandle file = getSaveFile();
		if (!file.exists()) {
			saveData = new SaveData();
			writeSave();
		} else {
			saveData = store.read(file.read());
		}
	}
	
	private void writeSave() {
		// write(false) truncates the file instead of appending to it.
		store.write(saveData, getSaveFile().write(false));
	}
}
