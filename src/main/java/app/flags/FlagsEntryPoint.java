package app.flags;

/**
 * The bound values of the flag that disables the fragment context fix.
 */
public interface FlagsEntryPoint {
  java.util.Set<Boolean> getEmptyFlags();
}
