/*
 * Gives Kotlin's platform random the current thread's ThreadLocalRandom, fetched anew on each
 * getImpl call, not stored.
 */
package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.random.AbstractPlatformRandom;

/**
 * Platform random backed by {@link ThreadLocalRandom}.
 */
public final class ThreadLocalRandomSource extends AbstractPlatformRandom {
    @Override
    public Random getImpl() {
        return ThreadLocalRandom.current();
    }
}
