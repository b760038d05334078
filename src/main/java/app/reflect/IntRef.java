package app.reflect;

import java.io.Serializable;

/**
 * A mutable int holder; toString prints only the value, such as "42".
 */
public final class IntRef implements Serializable {
    public int value;

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
