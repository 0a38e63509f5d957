package app;

/**
 * Kept by Config while copying of music files is turned off.
 */
public class Junction {

    public Junction() {
    }
}
