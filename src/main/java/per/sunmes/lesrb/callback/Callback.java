package per.sunmes.lesrb.callback;

/**
 * One-argument callback used by listeners, popups and ad results.
 */
public interface Callback<T> {

    /**
     * Receives the result; promo wall calls pass a Boolean.
     */
    void onResult(T value);
}
