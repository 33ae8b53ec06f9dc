/*
 * Pool contract: a synchronous fullness check plus a flow of availability values.
 */
package app.sku

import kotlinx.coroutines.flow.Flow

interface SkuPool {
    fun isFull(): Boolean

    fun getAvailable(): Flow<Boolean>
}
