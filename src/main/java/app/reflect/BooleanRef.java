package app.reflect;

import java.io.Serializable;

/**
 * A mutable boolean holder; toString prints only the value, such as "true".
 */
public final class BooleanRef implements Serializable {
    public boolean value;

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
