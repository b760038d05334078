package app.component;

import dagger.hilt.internal.GeneratedComponent;

/**
 * Marks a component, so that Hilt's EntryPoints accept it.
 */
public interface ComponentMarker extends GeneratedComponent {
}
