package com.evvebex.g.cf.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.evvebex.GameHarness;
import com.evvebex.g.cf.data.level.LevelConfig;
import com.evvebex.g.cf.dialog.MusicToggle;
import com.evvebex.g.cf.dialog.SoundToggle;
import com.evvebex.game.data.GameState;

import org.junit.Test;

import java.util.Map;

import per.sunmes.lesrb.core.AssetCache;
import per.sunmes.lesrb.core.AudioManager;
import per.sunmes.lesrb.core.ConfigLoader;
import per.sunmes.lesrb.core.PopupManager;
import per.sunmes.lesrb.core.SaveManager;

/** Issue 9: the screens before the board, with the shipped assets. */
public class ScreensTest {

    private static void saveStars(int levelId, int stars) {
        Map<Object, Object> saved = SaveManager.getSaveData().getNestedMap("levelStars");
        saved.put(levelId, stars);
    }

    /** Actors that open something: they carry the chapter or level number. */
    private static int openable(Group group) {
        int count = 0;
        for (Actor actor : group.getChildren()) {
            if (actor.getUserObject() instanceof Integer) count++;
            if (actor instanceof Group) count += openable((Group) actor);
        }
        return count;
    }

    @Test
    public void loadingReachesTheMenuWithTheTableAndAtlas() {
        GameHarness.start();
        GameHarness.until(MenuScreen.class);
        assertEquals(52, ConfigLoader.getAll(LevelConfig.class).size());
        assertTrue(AssetCache.getAssetManager().isLoaded("PAK/pack.png.atlas", TextureAtlas.class));
        assertEquals("mfx/candyMainBgm_1.mp3", AudioManager.getMusicName());
    }

    @Test
    public void menuTogglesAreKeptInTheSave() {
        GameHarness.start();
        MenuScreen menu = GameHarness.until(MenuScreen.class);
        for (Actor actor : menu.getChildren()) {
            if (actor instanceof MusicToggle || actor instanceof SoundToggle) GameHarness.tap(actor);
        }
        assertFalse(AudioManager.isMusicEnabled());
        assertFalse(AudioManager.isSoundEnabled());
        GameHarness.reloadSave();
        assertFalse(SaveManager.getSaveData().musicOn);
        assertFalse(SaveManager.getSaveData().soundOn);
    }

    @Test
    public void mapChaptersOpenByTheStarsOfTheLastLevelBefore() {
        GameHarness.start();
        GameHarness.until(MenuScreen.class);
        PopupManager.showWithFade(new MapScreen());
        assertEquals(1, openable(GameHarness.until(MapScreen.class)));
        saveStars(48, 1);
        PopupManager.showWithFade(new MapScreen());
        MapScreen map = GameHarness.until(MapScreen.class);
        assertEquals(2, openable(map));
        GameHarness.back();
        GameHarness.until(MenuScreen.class);
    }

    @Test
    public void levelSelectOpensLevelsByTheirStars() {
        GameHarness.start();
        GameHarness.until(MenuScreen.class);
        GameState.currentLevel = 1;
        PopupManager.showWithFade(new LevelSelectScreen());
        assertEquals(1, openable(GameHarness.until(LevelSelectScreen.class)));
        saveStars(1, 3);
        saveStars(2, 1);
        PopupManager.showWithFade(new LevelSelectScreen());
        LevelSelectScreen select = GameHarness.until(LevelSelectScreen.class);
        assertEquals(3, openable(select));
        GameHarness.back();
        GameHarness.until(MapScreen.class);
    }
}
