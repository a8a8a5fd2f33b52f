/*
 * Base libGDX application listener that builds the shared scene and runs the frame loop. create
 * lets the subclass prepare through setupScene, fills GameContext defaults, builds the viewport,
 * batch and stage, routes input to the stage, attaches the popup layer and its back-key listener,
 * publishes the stage in GameContext and finally calls onSceneReady. render updates the global
 * effect listeners and the actors listed in GameContext, then the stage, and records how long
 * acting and drawing took. dispose frees the batch, the stage and the shared caches.
 */
package per.sunmes.lesrb;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import per.sunmes.lesrb.core.AssetCache;
import per.sunmes.lesrb.core.AudioManager;
import per.sunmes.lesrb.core.PopupManager;
import per.sunmes.lesrb.input.UpdateListener;
import per.sunmes.lesrb.util.GameContext;

public abstract class GameBase implements ApplicationListener {
    private Viewport viewport;
    protected Stage stage;
    protected Batch batch;
    /**
     * Set in create once the batch exists; dispose frees the batch only when it is true.
     */
    private boolean initialized;
    /**
     * Frame start timestamp in nanoseconds, used to split the frame time into act and draw parts.
     */
    private long startNanos;
    private float deltaTime;

    public GameBase() {
    }

    @Override
    public void create() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        // The back key is caught so that the stage's back listener added below receives it instead
        // of the system acting on it.
        Gdx.input.setCatchBackKey(true);

        // Runs before any default is applied, so sizes it puts in GameContext and a stage or batch
        // it assigns are kept.
        setupScene();
        // The ModeController is created only once; a later create keeps the existing one.
        if (GameContext.mode == null) {
            GameContext.mode = new ModeController(this);
        }
        AssetCache.getAssetManager();
        AudioManager.getMusicName();
        PopupManager.getLayer();

        // Non-positive stage sizes fall back to 1280 by 720.
        if (GameContext.stageWidth <= 0) {
            GameContext.stageWidth = 1280;
        }
        if (GameContext.stageHeight <= 0) {
            GameContext.stageHeight = 720;
        }

        // ExtendViewport keeps the world size as a minimum and extends one axis to fit the
        // screen's aspect ratio.
        if (viewport == null) {
            viewport = new ExtendViewport(GameContext.stageWidth, GameContext.stageHeight);
        }
        if (batch == null) {
            batch = new SpriteBatch();
        }

        initialized = true;
        if (stage == null) {
            stage = new Stage(viewport, batch);
        }
        Gdx.input.setInputProcessor(stage);

        stage.addActor(PopupManager.getLayer());
        stage.addListener(PopupManager.getBackListener());
        GameContext.stage = stage;

        onSceneReady();
    }

    @Override
    public void dispose() {
        if(batch != null && initialized) {
            batch.dispose();
            batch = null;
        }
        if (stage != null) {
            stage.dispose();
            stage = null;
        }
        AssetCache.disposeAll();
        AudioManager.dispose();
        PopupManager.releaseAll();
    }

    @Override
    public void pause() {
    }

    @Override
    public void render() {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        startNanos = System.nanoTime();
        deltaTime = Gdx.graphics.getDeltaTime();

        float dt = deltaTime;
        if (GameContext.effects.size > 0) {
            for (UpdateListener l : GameContext.effects) {
                // An exception from one listener is discarded, so the remaining listeners still
                // update and the frame goes on.
                try {
                    l.update(dt);
                } catch (Exception e) {
                }
            }
        }
        if (GameContext.actors.size > 0) {
            // Actors in GameContext.actors are all stepped first; the second pass then removes
            // each one that has no actions left.
            for (int i = 0; i < GameContext.actors.size; i++) {
                GameContext.actors.get(i).act(dt);
            }
            for (int i = 0; i < GameContext.actors.size; i++) {
                if (!GameContext.actors.get(i).hasActions()) {
                    GameContext.actors.removeIndex(i);
                    // Stepping back one index revisits the element that removeIndex shifted into
                    // slot i; without it the element right after each removal would be skipped.
                    i--;
                }
            }
        }
        stage.act(deltaTime);
        // timeStart receives the nanoseconds spent on this frame's updates and stage act, and
        // timeEnd below the nanoseconds spent drawing.
        GameContext.timeStart = System.nanoTime() - startNanos;

        stage.draw();
        GameContext.timeEnd = System.nanoTime() - startNanos - GameContext.timeStart;
    }

    @Override
    public void resize(int width, int height) {
        // Only the viewport is updated; without the centring flag the camera position is left as
        // it is.
        viewport.update(width, height);
    }

    @Override
    public void resume() {
    }

    public abstract void setupScene();
    public abstract void onSceneReady();
}
