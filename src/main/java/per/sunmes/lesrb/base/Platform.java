package per.sunmes.lesrb.base;

/**
 * The platform the game runs on, as the framework sees it.
 */
public interface Platform {

    /**
     * Writes one message to the platform's log.
     */
    void log(String message);
}
