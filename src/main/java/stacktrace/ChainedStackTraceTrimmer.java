package stacktrace;

import trimming.StackTraceTruncator;

/**
 * Trimmer for stack traces longer than 1024 elements: applies each trimmer to the
 * original trace in turn until a result fits, then falls back to the truncator
 * built with {@code maxDepth} if the result is still too long.
 */
public class ChainedStackTraceTrimmer implements StackTraceTrimmer {

  public final StackTraceTrimmer[] trimmers;
  public final StackTraceTruncator truncator;

  public ChainedStackTraceTrimmer(int maxDepth, StackTraceTrimmer... trimmers) {
    this.trimmers = trimmers;
    this.truncator = new StackTraceTruncator(maxDepth);
  }

  @Override public StackTraceElement[] trim(StackTraceElement[] frames) {
    if (frames.length <= 1024) {
      return frames;
    }
    StackTraceElement[] current = frames;
    // Stops at the first result of 1024 frames or fewer.
    for (StackTraceTrimmer trimmer : trimmers) {
      if (current.length <= 1024) {
        break;
      }
      // Each trimmer gets the untouched frames, so results never compound. With 2000 frames, if
      // one trimmer returns 1500 and the next 900, 900 is returned.
      current = trimmer.trim(frames);
    }
    return current.length > 1024 ? truncator.trim(current) : current;
  }
}
