/*
 * Keeps a stack of PopupLayer panels inside one non-transform Group that callers place on their
 * stage via getLayer. show pushes a layer, and showWithFade replaces every open layer behind a
 * black fade. dismiss and clear pop layers, removing them from the group and disposing them. The
 * back listener walks the stack from the top, so the most recent layer handles back first.
 */
package per.sunmes.lesrb.core;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.SnapshotArray;

import per.sunmes.lesrb.action.CallAction;
import per.sunmes.lesrb.ui.PopupLayer;
import per.sunmes.lesrb.util.ViewHelper;

public final class PopupManager {

    private static PopupManager instance;

    private static PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    public static void releaseAll() {
        if (instance != null) {
            instance.clear();
            instance = null;
        }
    }

    /**
     * 用来装载弹出面板的Actor
     */
    Group layer;

    /**
     * Open layers in the order added; the last element is the top one, as used by peek and the
     * back listener.
     */
    SnapshotArray<PopupLayer> popups = new SnapshotArray<>();

    public static void dismiss(PopupLayer popup) {
        getInstance().removePopup(popup);
    }

    public static Group getLayer() {
        return getInstance().layer;
    }

    public static InputListener getBackListener() {
        return getInstance().backListener;
    }

    /**
     * Not attached here; getBackListener hands it out. On BACK or ESCAPE each layer from the top
     * is asked via tryBack, and the first one returning false ends the search and marks the event
     * handled. Only when every layer returns true does the key pass on.
     */
    private InputListener backListener = new InputListener() {
        @Override
        public final boolean keyDown(InputEvent e, int keycode) {
            if (e.getKeyCode() == Input.Keys.BACK || e.getKeyCode() == Input.Keys.ESCAPE) {
                for (int i = popups.size - 1; i >= 0; i--) {
                    if (!popups.get(i).tryBack())
                        return true;
                }
            }
            return false;
        }
    };

    /**
     * Uses two 0.2 s black overlays. The first fades in over the current layers, and then all
     * current layers are cleared and disposed and win is added. An opaque second overlay then
     * fades out to reveal it, and the first overlay is removed right after the swap.
     */
    public static void showWithFade(final PopupLayer win) {
        final PopupManager manager = getInstance();
        //fade out last popup
        final Image bg = ViewHelper.createStageImage();
        bg.setColor(Color.BLACK);
        bg.getColor().a = 0f;
        manager.layer.addActor(bg);
        bg.addAction(Actions.sequence(Actions.fadeIn(0.2f),
                new CallAction() {
                    @Override
                    public final void invoke() {
                        manager.clear();
                        // Panel setup
                        manager.addPopup(win);
                        // fade in popup
                        final Image bg = ViewHelper.createStageImage();
                        bg.setColor(Color.BLACK);
                        manager.layer.addActor(bg);
                        bg.addAction(Actions.sequence(Actions.fadeOut(0.2f),
                                Actions.removeActor()));
                    }
                },
                Actions.removeActor()
        ));
    }

    public static void show(PopupLayer win) {
        getInstance().addPopup(win);
    }

    public static PopupLayer peek() {
        PopupManager manager = getInstance();
        return manager.popups.size == 0 ? null : manager.popups.get(manager.popups.size - 1);
    }

    private PopupManager() {
        layer = new Group();
        layer.setTransform(false);
    }

    public final void clear() {
        while (popups.size > 0) {
            removePopup(popups.first());
        }
    }

    /**
     * Adding a layer that is already present does not duplicate it, but onShow still runs again.
     */
    public final PopupLayer addPopup(PopupLayer win) {
        if (!popups.contains(win, true)) {
            popups.add(win);
            layer.addActor(win);
        }
        win.onShow();
        return win;
    }

    /**
     * Both clear and dismiss end here, including PopupLayer.remove through dismiss, so a closed
     * layer is always taken off the stack and the group and then disposed.
     */
    private void removePopup(PopupLayer win) {
        popups.removeValue(win, true);
        layer.removeActor(win);
        win.dispose();
    }
}
