/*
 * Extends Hilt's activity component builder without adding any members of its own.
 */
package app.builders;

import dagger.hilt.android.internal.builders.ActivityComponentBuilder;

public interface ActivityBuilder extends ActivityComponentBuilder {
}
