/*
 * Holds shared state as public static fields: the stage and its size, start and end times, the
 * Platform used for logging, and shared lists of actors and update listeners.
 */
package per.sunmes.lesrb.util;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;

import per.sunmes.lesrb.base.Platform;
import per.sunmes.lesrb.input.UpdateListener;

public final class GameContext {
	public static Stage stage;
	public static long timeStart;
	public static long timeEnd;
	public static int stageWidth;
	public static int stageHeight;
	public static Platform mode;
	public static final Array<Actor> actors = new Array<Actor>();
	public static final Array<UpdateListener> effects = new Array<UpdateListener>();
}
