package app;

/**
 * Thrown when the WoW folder cannot be read from the registry.
 */
public class RegistryException extends Exception {

    public RegistryException(String message) {
        super(message);
    }
}
