package com.evvebex;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.evvebex.common.AdManager;
import com.evvebex.game.GameApp;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.List;

import per.sunmes.lesrb.core.AssetCache;
import per.sunmes.lesrb.core.AudioManager;
import per.sunmes.lesrb.core.PopupManager;
import per.sunmes.lesrb.core.SaveManager;
import per.sunmes.lesrb.input.UpdateListener;
import per.sunmes.lesrb.ui.PopupLayer;
import per.sunmes.lesrb.util.GameContext;

/**
 * Runs the game on libGDX's headless backend, frame by frame on the test thread. GL calls go to a
 * no-op GL that hands out handle 1 and reports compiled shaders, as the headless backend has no GL.
 */
public final class GameHarness {
    /**
     * 30 frames per second, so 600 frames is 20 seconds of game time.
     */
    public static final float FRAME = 1 / 30f;
    private static HeadlessApplication app;
    /** Times the game asked the application to exit since the last start. */
    public static int exits;

    private GameHarness() {
    }

    /** A fresh game with an empty save, created and sized like the phone's screen. */
    public static GameApp start() {
        // The backend is created on the first start only and reused by every later one.
        if (app == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            // Preferences go to a directory of their own, apart from any real install's.
            config.preferencesDirectory = ".candy-frozen-test-prefs";
            app = new HeadlessApplication(new ApplicationAdapter() {
            }, config);
        }
        // Reset so each test counts only its own exits.
        exits = 0;
        // The application as the game sees it; an exit is counted instead of ending the backend.
        Gdx.app = (com.badlogic.gdx.Application) Proxy.newProxyInstance(GL20.class.getClassLoader(),
                new Class[]{com.badlogic.gdx.Application.class}, (proxy, method, args) -> {
                    // Every call except exit is forwarded to the real headless application.
                    if (method.getName().equals("exit")) {
                        exits++;
                        return null;
                    }
                    // An exception thrown by the forwarded method reaches the caller wrapped, not
                    // as thrown.
                    return method.invoke(app, args);
                });
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                (proxy, method, args) -> {
                    // Shader and program queries write 1 for compile and link status and 0 for
                    // every other parameter. Shader setup then sees success.
                    if ((method.getName().equals("glGetShaderiv") || method.getName().equals("glGetProgramiv"))) {
                        int pname = (Integer) args[1];
                        ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                    }
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return Boolean.FALSE;
                    // glGetError returns 0, meaning no error. Other int calls return 1, so glGen*
                    // handles are nonzero, since GL uses 0 for no object.
                    if (type == int.class) return method.getName().equals("glGetError") ? 0 : 1;
                    if (type == float.class) return 0f;
                    // Void and object-returning calls get null.
                    return null;
                });
        // Clears static state left by an earlier test, so each start begins like a fresh launch.
        PopupManager.releaseAll();
        AssetCache.disposeAll();
        AudioManager.dispose();
        GameContext.mode = null;
        GameContext.stage = null;
        GameContext.effects.clear();
        GameContext.actors.clear();
        // No ad handler until a test sets its own after start.
        AdManager.setAdHandler(null);
        // House ad show and click counts start from zero in every test.
        Gdx.app.getPreferences("houseads").clear();
        resetSave();
        GameApp game = new GameApp();
        game.create();
        // A portrait 720 by 1280 screen.
        game.resize(720, 1280);
        return game;
    }

    /** Deletes the save file and drops the loaded save, as a first start would find it. */
    public static void resetSave() {
        // A missing file is fine: delete just returns false.
        new File(Gdx.files.getLocalStoragePath(), "savedata.dat").delete();
        reloadSave();
    }

    /** Drops the loaded save, so the next access reads the file again, as a new start does. */
    public static void reloadSave() {
        try {
            // Depends on SaveManager's private field being named "instance"; a rename fails here
            // with IllegalStateException.
            Field instance = SaveManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs n frames as GameBase.render does: the per-frame listeners, then the stage. */
    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Listeners run before the stage acts, in the same order as a real frame.
            for (UpdateListener listener : GameContext.effects) {
                listener.update(FRAME);
            }
            GameContext.stage.act(FRAME);
            GameContext.stage.draw();
        }
    }

    /**
     * Runs frames until the top layer is of the type; fails after about 20 seconds of frames and
     * 20 seconds of real time, as the asset manager loads on its own thread.
     */
    public static <T extends PopupLayer> T until(Class<T> type) {
        long deadline = System.currentTimeMillis() + 20000;
        // Fails only once at least 600 frames have run and the 20-second deadline has passed.
        // Either one alone keeps it looping.
        for (int i = 0; i < 600 || System.currentTimeMillis() < deadline; i++) {
            // Accepted only when the layer holds a single child, so a screen still fading out does
            // not count.
            if (type.isInstance(PopupManager.peek()) && PopupManager.getLayer().getChildren().size == 1) {
                return type.cast(PopupManager.peek());
            }
            frames(1);
            // Past 600 frames it sleeps 1 ms each frame, so the loader thread gets time.
            if (i >= 600) java.util.concurrent.locks.LockSupport.parkNanos(1000000);
        }
        throw new AssertionError("no " + type.getSimpleName() + " on top, but " + PopupManager.peek());
    }

    /** A tap on the middle of the actor, through the stage's input. */
    public static void tap(com.badlogic.gdx.scenes.scene2d.Actor actor) {
        com.badlogic.gdx.math.Vector2 point = actor.localToStageCoordinates(
                new com.badlogic.gdx.math.Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        // touchDown takes screen coordinates, where y runs downward.
        GameContext.stage.stageToScreenCoordinates(point);
        // Pointer 0, button 0.
        GameContext.stage.touchDown((int) point.x, (int) point.y, 0, 0);
        GameContext.stage.touchUp((int) point.x, (int) point.y, 0, 0);
    }

    /** A batch that, as SpriteBatch does, hands out its own colour object; it records each draw's arguments. */
    public static Batch recordingBatch(Color color, List<Object[]> draws) {
        return (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class[]{Batch.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getColor")) return color;
                    // Only the one-argument setColor is mirrored; setColor(r, g, b, a) leaves the
                    // colour unchanged.
                    if (method.getName().equals("setColor") && args.length == 1) color.set((Color) args[0]);
                    // The argument array is kept as passed, so later draws don't overwrite it.
                    if (method.getName().equals("draw")) draws.add(args);
                    // Float and boolean calls get defaults, so unboxing never meets null.
                    return method.getReturnType() == float.class ? 0f : method.getReturnType() == boolean.class ? false : null;
                });
    }

    /** The phone's back key. */
    public static void back() {
        // Down and then up, as one key press.
        GameContext.stage.keyDown(com.badlogic.gdx.Input.Keys.BACK);
        GameContext.stage.keyUp(com.badlogic.gdx.Input.Keys.BACK);
    }
}
