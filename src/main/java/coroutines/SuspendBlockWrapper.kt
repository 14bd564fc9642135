/*
 * Runs the suspending block with param and returns its result unchanged.
 */
package coroutines

suspend fun SuspendBlockWrapper(block: suspend (Any?) -> Any?, param: Any?): Any? {
    return block(param)
}
