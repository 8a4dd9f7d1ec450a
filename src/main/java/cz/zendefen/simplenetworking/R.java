package cz.zendefen.simplenetworking;

/**
 * Class for application resources.
 */
public final class R {

    /**
     * Constructor.
     */
    private R() {
        // avoid instantiation
    }
}
