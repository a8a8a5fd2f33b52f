/*
 * Drives the game from its start through the menu, chapter map and level select with the shipped
 * assets. It checks what loading sets up, that the menu toggles persist, and that chapters and
 * levels open according to saved stars. Each test calls GameHarness.start, waits for the menu,
 * then shows screens with PopupManager.showWithFade and waits for each with GameHarness.until.
 * Stars are written straight into the live save data before a screen is rebuilt, and openable
 * counts what the rebuilt screen lets the player open.
 */
package com.evvebex.g.cf.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.evvebex.GameHarness;
import com.evvebex.g.cf.data.level.LevelConfig;
import com.evvebex.g.cf.dialog.MusicToggle;
import com.evvebex.g.cf.dialog.PageCarousel;
import com.evvebex.g.cf.dialog.SoundToggle;
import com.evvebex.game.data.GameState;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import per.sunmes.lesrb.core.AssetCache;
import per.sunmes.lesrb.core.AudioManager;
import per.sunmes.lesrb.core.ConfigLoader;
import per.sunmes.lesrb.core.PopupManager;
import per.sunmes.lesrb.core.SaveManager;
import per.sunmes.lesrb.util.GameContext;

/** The screens before the board, with the shipped assets. */
public class ScreensTest {

    private static void saveStars(int levelId, int stars) {
        // Writes the star count into the live save data's nested levelStars map, keyed by the
        // level id as an Integer; only screens built afterwards are checked against it.
        Map<Object, Object> saved = SaveManager.getSaveData().getNestedMap("levelStars");
        saved.put(levelId, stars);
    }

    /** Actors that open something: they carry the chapter or level number. */
    private static int openable(Group group) {
        // Walks the whole actor tree recursively. Any actor whose user object is an Integer counts
        // once, and a group that itself carries one is counted and then searched as well.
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
        // The shipped level table holds 52 levels, the atlas is loaded and the menu music is
        // playing.
        assertEquals(52, ConfigLoader.getAll(LevelConfig.class).size());
        assertTrue(AssetCache.getAssetManager().isLoaded("PAK/pack.png.atlas", TextureAtlas.class));
        assertEquals("mfx/candyMainBgm_1.mp3", AudioManager.getMusicName());
    }

    @Test
    public void menuTogglesAreKeptInTheSave() {
        GameHarness.start();
        MenuScreen menu = GameHarness.until(MenuScreen.class);
        for (Actor actor : menu.getChildren()) {
            // A single tap on each toggle must leave both music and sound off.
            if (actor instanceof MusicToggle || actor instanceof SoundToggle) GameHarness.tap(actor);
        }
        assertFalse(AudioManager.isMusicEnabled());
        assertFalse(AudioManager.isSoundEnabled());
        // off, each draws the bar over its icon at the bar's own size, and gives the batch back its
        // colour
        for (Actor actor : menu.getChildren()) {
            if (!(actor instanceof MusicToggle || actor instanceof SoundToggle)) continue;
            // The recording batch logs each draw call's arguments. The second draw is read as the
            // bar: argument 0 is its region, and arguments 5 and 6 are its drawn width and height.
            List<Object[]> draws = new ArrayList<Object[]>();
            Color color = new Color(Color.GRAY);
            actor.draw(GameHarness.recordingBatch(color, draws), 1);
            assertEquals(Color.GRAY, color);
            TextureRegion bar = (TextureRegion) draws.get(1)[0];
            assertEquals(bar.getRegionWidth(), (Float) draws.get(1)[5], 0.01f);
            assertEquals(bar.getRegionHeight(), (Float) draws.get(1)[6], 0.01f);
        }
        // Reloading the save checks that the off states were written to it, not only held by
        // AudioManager.
        GameHarness.reloadSave();
        assertFalse(SaveManager.getSaveData().musicOn);
        assertFalse(SaveManager.getSaveData().soundOn);
    }

    @Test
    public void mapChaptersOpenByTheStarsOfTheLastLevelBefore() {
        GameHarness.start();
        GameHarness.until(MenuScreen.class);
        PopupManager.showWithFade(new MapScreen());
        // With no stars saved, one chapter opens; one star on level 48 opens a second, seen only
        // in a newly built MapScreen.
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
        // The chapter is set in GameState before the screen is built.
        GameState.chapter = 1;
        PopupManager.showWithFade(new LevelSelectScreen());
        // With no stars only the first level opens; with stars on levels 1 and 2, levels 1 to 3
        // open.
        assertEquals(1, openable(GameHarness.until(LevelSelectScreen.class)));
        saveStars(1, 3);
        saveStars(2, 1);
        PopupManager.showWithFade(new LevelSelectScreen());
        LevelSelectScreen select = GameHarness.until(LevelSelectScreen.class);
        assertEquals(3, openable(select));

        // a swipe past half a page, with frames while the finger moves, turns one page
        Actor content = null;
        for (Actor actor : select.getChildren()) {
            // The carousel's first child is the content that slides, so its x before the swipe
            // marks the current page.
            if (actor instanceof PageCarousel) content = ((PageCarousel) actor).getChildren().first();
        }
        float page = content.getX();
        // Stage touch methods take screen pixels, so the stage points, 450 units apart leftward at
        // height 640, are converted first.
        Vector2 from = GameContext.stage.stageToScreenCoordinates(new Vector2(700, 640));
        Vector2 to = GameContext.stage.stageToScreenCoordinates(new Vector2(250, 640));
        GameContext.stage.touchDown((int) from.x, (int) from.y, 0, 0);
        GameContext.stage.touchDragged((int) to.x, (int) to.y, 0);
        GameHarness.frames(2);
        GameContext.stage.touchUp((int) to.x, (int) to.y, 0, 0);
        // Fifteen frames after release let the page settle exactly one screen width to the left,
        // within half a unit.
        GameHarness.frames(15);
        assertEquals(page - select.getWidth(), content.getX(), 0.5f);
        GameHarness.back();
        GameHarness.until(MapScreen.class);
    }
}
