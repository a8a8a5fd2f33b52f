/*
 * Action that runs invoke once on its first act and returns true, so libGDX treats it as finished
 * and removes it from the actor; subclasses override invoke and may use payload as its data.
 */
package per.sunmes.lesrb.action;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class CallAction extends Action {
    public Object payload;

    public CallAction() {}
    public CallAction(Object payload) {
        this.payload = payload;
    }

    public boolean act(float delta) {
        invoke();
        return true;
    }

    public void invoke() {}

    public String toString() {
        Actor target = getTarget();
        return target != null
                ? "CallAction[" + target.getClass().getSimpleName() + "]"
                : "CallAction[Null]";
    }
}
