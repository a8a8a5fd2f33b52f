package per.sunmes.lesrb.callback;

/**
 * No-argument listener run when an ad, dialog or effect has finished.
 */
public interface GameListener {

    /**
     * Takes no result, unlike Callback; showInterstitial runs it when done.
     */
    void onFinished();
}
