package app.reflect;

import app.function.ValueGetter;
import app.property.PropertyHolder;
import app.reflection.ReflectedCallable;
import app.value.Values;

public class PropertyValueReference extends PropertyReferenceBase implements ValueGetter {
    public PropertyValueReference(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    @Override
    public ReflectedCallable computeReflected() {
        // Returns itself, so toString falls back to its fixed text.
        return this;
    }

    /**
     * Throws ClassCastException unless the instance is a PropertyHolder.BoundProperty.
     */
    @Override
    public Object getValue() {
        // Reads the receiver through the bound property subclass
        return Values.resolve(((PropertyHolder.BoundProperty) this).receiver);
    }
}
