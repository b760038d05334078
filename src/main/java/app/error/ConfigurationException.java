package app.error;

/**
 * Thrown when MAIA is used before it is configured.
 */
public class ConfigurationException extends RuntimeException {
    public ConfigurationException(String message) {
        super(message);
    }
}
