package app.reflect;

import java.io.Serializable;

import app.reflection.DeclarationContainer;
import app.reflection.ReflectedCallable;

/**
 * Identifies a target by receiver, owner, name and signature. The reflected form is computed
 * lazily by subclasses.
 */
public abstract class AbstractReference implements ReflectedCallable, Serializable {
    public final Object receiver;

    public final Class owner;
    public final String name;
    public final String signature;

    public final boolean isTopLevel;

    /**
     * Lazily computed reflected form of this reference.
     */
    public transient ReflectedCallable reflected;

    /*
     * Marker for references without a bound receiver.
     */
    public static class NoReceiver implements Serializable {
        /**
         * Shared instance, so unbound references compare equal on their receiver.
         */
        public static final NoReceiver NO_RECEIVER = new NoReceiver();

        private Object readResolve() {
            return NO_RECEIVER;
        }
    }

    public AbstractReference() {
        // Leaves owner, name and signature null, so getOwner returns null.
        this(NoReceiver.NO_RECEIVER, null, null, null, false);
    }

    public AbstractReference(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    public DeclarationContainer getOwner() {
        if (owner == null) return null;
        // A top-level owner becomes a package owner with an empty module name; otherwise it
        // becomes a class reference.
        return isTopLevel ? new PackageClassOwner(owner, "") : Reflection.classFor(owner);
    }

    /**
     * Callers cache the result in reflected.
     */
    public abstract ReflectedCallable computeReflected();

}
