package format;

/** Unit prefixes for sizes in steps of 1000; the caller falls back to "Y" past the last. */
public final class SizeUnits {
    public static final String[] prefixes = {"", "k", "M", "G", "T", "P", "E", "Z"};

    private SizeUnits() {
    }
}
