package app.module;

/**
 * Module of the application-level singletons; they come from their classes' own static instances.
 */
public final class AppModule {
}
