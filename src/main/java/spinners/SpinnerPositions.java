package spinners;

/**
 * Spinner position of an option of the settings' enums (theme, notification interval), which are
 * numbered from 1 in the order of their spinner entries.
 */
public final class SpinnerPositions {

    private SpinnerPositions() {
    }

    public static int positionOf(int option) {
        return option - 1;
    }
}
