/*
 * Runnable base whose final run forwards to execute, so subclasses override execute only.
 */
package app.task

abstract class Task : Runnable {
    final override fun run() = execute()

    abstract fun execute()
}
