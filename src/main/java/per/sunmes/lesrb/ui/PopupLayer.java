/*
 * Abstract full-stage layer managed by PopupManager that keeps track of the Popup children added
 * to it. Back presses are offered first to its visible popups, newest first, and then to the layer
 * itself. Removing the layer goes through PopupManager, which disposes it and, through dispose,
 * every tracked popup.
 */
package per.sunmes.lesrb.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import per.sunmes.lesrb.core.PopupManager;
import per.sunmes.lesrb.util.ViewHelper;

public abstract class PopupLayer extends Group implements Disposable{

    /**
     * 弹出的面板列表，包括未显示的
     */
    protected Array<Popup> popups = new Array<>();

    public PopupLayer() {
        ViewHelper.fitToStage(this);
        setTransform(false);
    }

    /**
     * 监听 onBack key
     */
    @Override
    public void addActor (Actor actor) {
        super.addActor(actor);
        if (actor instanceof Popup) {

            Popup dialog = (Popup) actor;

            popups.add(dialog);
        }
    }

    @Override
    public boolean removeActor(Actor actor, boolean unfocus) {

        boolean removed = super.removeActor(actor, unfocus);

        if (actor instanceof Popup) {

            Popup dialog = (Popup) actor;

            popups.removeValue(dialog, true);
        }

        return removed;
    }

    public abstract void onShow();

    /**
     * Returns false as soon as a visible popup consumes the back press. Hidden popups are skipped,
     * and the layer's own onBack decides only when all visible ones pass.
     */
    public final boolean tryBack() {
        if (popups.size > 0) {
            for (int i = popups.size - 1; i >= 0; i--) {
                Popup dialog = popups.get(i);
                if (dialog.isVisible()) {
                    if (!dialog.onBack())
                        return false;
                }
            }
        }
        return onBack();
    }

    /**
     * 返回键事件。 如果返回 true，事件会继续向下游传递，否则该事件结束
     */
    protected boolean onBack() {
        return false;
    }

    /**
     * Always returns true and hands removal to PopupManager, so the layer is also taken off the
     * stack and disposed.
     */
    @Override
    public boolean remove() {
        PopupManager.dismiss(this);
        return true;
    }

    public void dispose() {
        for (Popup d: popups) {
            d.dispose();
        }
    }
}
