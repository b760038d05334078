/*
 * Describes a named field as a name plus a map of properties keyed by class. Equality and hashing
 * cover both parts, so two descriptors built separately compare and hash alike. create builds one
 * with an empty property map.
 */
package app.descriptor;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {

    public final String name;
    /**
     * Stored exactly as passed in, and read by equals, hashCode and toString, so changing the map
     * after the descriptor is used as a key changes its hash.
     */
    public final Map<Class<?>, Object> properties;

    public FieldDescriptor(@NonNull String name, @NonNull Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public static FieldDescriptor create(@NonNull String name) {
        return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor that = (FieldDescriptor) o;
        return (this.name.equals(that.name)
                && this.properties.equals(that.properties));
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + properties.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Prints only the property values; their class keys are left out.
        return "FieldDescriptor{"
                + "name=" + name
                + ", properties=" + properties.values()
                + "}";
    }
}
