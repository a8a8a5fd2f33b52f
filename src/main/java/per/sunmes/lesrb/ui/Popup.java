/*
 * Abstract full-stage panel that starts hidden and is opened and closed by toggling its
 * visibility. show and hide act only on a real visibility change, and each calls the subclass hook
 * first and then the optional listener.
 */
package per.sunmes.lesrb.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Disposable;

import per.sunmes.lesrb.callback.Callback;
import per.sunmes.lesrb.util.ViewHelper;

public abstract class Popup extends Group implements Disposable {

    private Callback<Popup> showListener;

    protected abstract void onShow();

    protected abstract void onHide();

    private Callback<Popup> hideListener;

    private boolean toFrontOnShow = true;

    public Popup() {
        setTransform(false);
        ViewHelper.fitToStage(this);
        setVisible(false);
    }

    /**
     * Adds a full-stage black image at 40% alpha as a dimming backdrop; it stays behind content
     * only if called before that content is added.
     */
    protected final Image createBackground() {
        Image bg = ViewHelper.createStageImage();
        bg.setColor(Color.BLACK);
        bg.getColor().a = 0.4f;
        addActor(bg);
        return bg;
    }

    public final void setShowListener(Callback<Popup> showListener) {
        this.showListener = showListener;
    }

    public final void setHideListener(Callback<Popup> hideListener) {
        this.hideListener = hideListener;
    }

    /**
     * The default back handling hides the panel and returns false, which makes PopupLayer.tryBack
     * stop at this panel.
     */
    public boolean onBack() {
        hide();
        return false;
    }

    public void show() {
        if (!isVisible()) {
            setVisible(true);
            if (toFrontOnShow)
                toFront();
            onShow();
            if (showListener != null) {
                showListener.onResult(this);
            }
        }
    }

    public final void hide() {
        if (isVisible()) {
            setVisible(false);
            onHide();
            if (hideListener != null) {
                hideListener.onResult(this);
            }
        }
    }

    @Override
    public void dispose() {

    }
 }
