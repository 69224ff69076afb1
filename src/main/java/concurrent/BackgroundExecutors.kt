/*
 * Gives one shared single-thread executor, created on first use, whose daemon thread named
 * background does not keep the JVM alive.
 */
package concurrent

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object BackgroundExecutors {
    private val sharedExecutor: Executor by lazy {
        Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "background").apply { isDaemon = true }
        }
    }

    @JvmStatic
    fun getExecutor(): Executor = sharedExecutor
}
