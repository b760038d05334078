/*
 * Extends Hilt's fragment component builder without adding any members of its own.
 */
package app.builders;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;

public interface FragmentBuilder extends FragmentComponentBuilder {
}
