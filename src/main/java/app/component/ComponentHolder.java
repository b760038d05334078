package app.component;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * An object that holds a component: the application, an activity or a fragment.
 */
public interface ComponentHolder extends GeneratedComponentManager<Object> {
}
