package per.sunmes.lesrb;

import com.badlogic.gdx.Gdx;

import per.sunmes.lesrb.base.Platform;

/**
 * The platform GameBase creates when none was set: logs through the libGDX application.
 */
final class ModeController implements Platform {
    private final GameBase game;

    ModeController(GameBase game) {
        this.game = game;
    }

    @Override
    public void log(String message) {
        // The tag is the runtime class's simple name, so a subclass of GameBase logs under its own
        // name.
        Gdx.app.log(game.getClass().getSimpleName(), message);
    }
}
