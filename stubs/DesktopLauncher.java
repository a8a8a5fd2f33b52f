/* Stand-in for the phone's screen: opens the game in a desktop window of the same portrait shape. */

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.evvebex.game.GameApp;

public final class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(405, 720);
        new Lwjgl3Application(new GameApp(), config);
    }
}
