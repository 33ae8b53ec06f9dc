/*
 * Exposes load outcomes as a flow of Result values, each carrying an Int.
 */
package loader

import kotlinx.coroutines.flow.Flow

/** A stage whose load results can be followed. */
interface SourceProvider {
    val sourceFlow: Flow<Result<Int>>
}
