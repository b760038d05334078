// Stand-in for Anko's anko-coroutines (bg, POOL, Ref, asReference), not served by a registry;
// the members the app calls, over kotlinx.coroutines 1.x.
package org.jetbrains.anko.coroutines.experimental

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import java.lang.ref.WeakReference

val POOL = Dispatchers.IO

fun <T> bg(block: () -> T): Deferred<T> = GlobalScope.async(POOL) { block() }

class Ref<out T : Any> internal constructor(obj: T) {
    private val weakRef = WeakReference(obj)

    suspend operator fun invoke(): T = weakRef.get() ?: throw CancellationException()
}

fun <T : Any> T.asReference() = Ref(this)
