/*
 * Sets up the application in setupScene: a 720 by 1280 stage, a CpuSpriteBatch and linear texture
 * filtering. In onSceneReady it adds a stage action that requests garbage collection every three
 * seconds and never finishes, then shows the loading screen through PopupManager.
 */
package com.evvebex.game;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.CpuSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.evvebex.g.cf.game.LoadingScreen;
import per.sunmes.lesrb.GameBase;
import per.sunmes.lesrb.core.PopupManager;
import per.sunmes.lesrb.util.GameContext;
import per.sunmes.lesrb.util.ViewHelper;

public final class GameApp extends GameBase {

    @Override
    public final void setupScene() {
        GameContext.stageWidth = 720;
        GameContext.stageHeight = 1280;
        batch = new CpuSpriteBatch();
        ViewHelper.textureFilter = Texture.TextureFilter.Linear;
    }

    @Override
    public final void onSceneReady() 
    {
        stage.addAction(new Action() {

            private float interval = 3;
            private float elapsed;

            @Override
            public final boolean act(float delta) {
                elapsed += delta;
                if (elapsed >= interval) {
                    // Resetting to 0 rather than subtracting the interval drops whatever time ran
                    // past three seconds.
                    elapsed = 0;
                    System.gc();
                }
                // Returning false keeps the action on the stage, so it repeats for as long as the
                // stage runs it.
                return false;
            }
        });

        PopupManager.show(new LoadingScreen());
    }

}
