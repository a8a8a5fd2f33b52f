/*
 * Popup that, when asked to show, first plays a full-screen ad if one is ready and only then shows
 * itself. show guards against repeat calls with dialogShown; dismiss clears the guard and performs
 * the actual Popup show, either right away or from the ad's finish callback.
 */
package per.sunmes.lesrb.actor;

import com.evvebex.common.AdManager;

import per.sunmes.lesrb.callback.GameListener;

public abstract class DialogActor extends AdActor {

    /**
     * Placement name passed to AdManager.showAdWithCallback; subclasses may assign their own.
     */
    protected String dialogName = "PauseDialog";

    private boolean dialogShown;
    private boolean enabled = true;

    @Override
    public final void show() {
        // Calls made while an ad is still running are ignored until dismiss clears the flag.
        if (!dialogShown) {
            dialogShown = true;
            if (AdManager.isFullAdReady()) {
                final DialogActor self = this;
                AdManager.showAdWithCallback(dialogName, new GameListener() {
                    @Override
                    public void onFinished() {
                        self.dismiss();
                    }
                });
            } else {
                dismiss();
            }
        }
    }

    /**
     * Resets the guard and calls Popup.show, so the dialog becomes visible here.
     */
    public final void dismiss() {
        dialogShown = false;
        super.show();
    }

    @Override
    public boolean onBack() {
        // false reports the back press as not handled here.
        if (!enabled) {
            return false;
        }
        return super.onBack();
    }
}
