package app.reflect;

import app.reflection.ReflectedClass;

public class Reflection {
    static {
        ReflectionFactory maybeFactory = null;
        try {
            // Full reflection is optional. If the class is absent or has the wrong type, the basic
            // factory is used.
            Class<?> maybeJvmFactory = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl");
            maybeFactory = (ReflectionFactory) maybeJvmFactory.newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignored) {
            /* ignore, factory is not available */
        }
        factory = maybeFactory == null ? new ReflectionFactory() : maybeFactory;
        EMPTY_CLASSES = new ReflectedClass[0];
    }

    public static final ReflectionFactory factory;
    public static ReflectedClass classFor(Class clazz) {
        // Creates a new reference on every call; nothing is cached.
        return new JavaClassReference(clazz);
    }

    public static final ReflectedClass[] EMPTY_CLASSES;
}
