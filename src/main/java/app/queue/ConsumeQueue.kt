/*
 * Hands queued items one at a time to a consumer: consumeNext takes the head of the shared list
 * and launches consumer.show with that item in the given scope.
 */
package app.queue

import app.shower.Shower
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ConsumeQueue(
    private val produces: LinkedList<*>,
    private val consumeScope: CoroutineScope,
    private val consumer: Shower<ConsumeQueue, Any>,
) {

    fun consumeNext(): Boolean {
        if (produces.isEmpty()) {
            return false
        }
        // a null head counts as a failed poll
        val consumeWork = runCatching { produces.poll()!! }
        consumeWork.onSuccess { 
            consumeScope.launch {
                consumer.show(this@ConsumeQueue, it)
            }
        }
        // True means an item was taken, not that show finished, since show runs later in the
        // launched coroutine.
        return consumeWork.isSuccess
    }

}
