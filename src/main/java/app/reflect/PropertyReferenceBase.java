package app.reflect;

import app.analytics.NoOpAnalyticsLogger;
import app.reflection.ReflectedCallable;
import app.reflection.ReflectedProperty;

@SuppressWarnings("rawtypes")
public abstract class PropertyReferenceBase extends AbstractReference implements ReflectedProperty {
    public PropertyReferenceBase() {
        super();
    }

    public PropertyReferenceBase(Object receiver, Class owner, String name, String signature, int flags) {
        // Bit 0 of flags marks top level: flags 3 gives true, flags 2 gives false.
        super(receiver, owner, name, signature, (flags & 1) == 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof PropertyReferenceBase) {
            PropertyReferenceBase other = (PropertyReferenceBase) obj;
            // Requires owner, name and signature to be non-null. The receiver takes part in
            // equality but not in hashCode, which stays consistent.
            return getOwner().equals(other.getOwner())
                    && name.equals(other.name)
                    && signature.equals(other.signature)
                    && NoOpAnalyticsLogger.areEqual(receiver, other.receiver);
        }
        if (obj instanceof ReflectedProperty) {
            // Computes and caches the reflected form. The field is transient, so it is recomputed
            // after deserialisation.
            ReflectedCallable ref = reflected;
            if (ref == null) {
                ref = computeReflected();
                reflected = ref;
            }
            // Leaves the comparison to the other property's own equals.
            return obj.equals(ref);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (((getOwner().hashCode() * 31)
                + name.hashCode()) * 31)
                + signature.hashCode();
    }

    @Override
    public String toString() {
        ReflectedCallable reflected_ = reflected;
        if (reflected_ == null) {
            reflected_ = computeReflected();
            reflected = reflected_;
        }
        // When computeReflected returns this, the fixed text avoids calling toString on itself
        // again.
        if (reflected_ != this) {
            return reflected_.toString();
        } else {
            return "property " + name + " (Kotlin reflection is not available)";
        }
    }

}
