package database;

/**
 * A stored hash and the APK path it was computed from.
 */
public class CachedHash {
    public final String sha256;
    public final String directory;

    public CachedHash(String sha256, String directory) {
        this.sha256 = sha256;
        this.directory = directory;
    }
}
