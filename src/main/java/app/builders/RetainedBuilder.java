/*
 * Extends Hilt's activity-retained component builder, adding no members of its own.
 */
package app.builders;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;

public interface RetainedBuilder extends ActivityRetainedComponentBuilder {
}
