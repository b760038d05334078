package app.reflect;

import app.reflection.DeclarationContainer;

/**
 * A declaration container backed by a plain Java class.
 */
public interface ClassOwner extends DeclarationContainer {

    Class<?> getJClass();

}
