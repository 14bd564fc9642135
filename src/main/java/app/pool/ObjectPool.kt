package app.pool

/**
 * A simple object pool with a fixed maximum number of elements.<br></br>
 *
 *
 * Pooled objects must not yet be in the pool! Exceeding the max number of
 * elements is ignored and the instance is "dropped".<br></br>
 *
 *
 * This variant interface uses Objects (not a generic type).
 *
 */
class ObjectPool
{
    // Slots 0 until size hold pooled instances and the slots above are null. The pool works as a
    // stack, so the last instance pushed is the first popped.
    private val items: Array<Any?>
    var size = 0
        private set

    /**
     * Max number of elements is 256.
     */
    constructor()
    {
        items = arrayOfNulls(256)
    }

    /**
     * @param max  the maximum number of elements in the pool.
     */
    constructor(max: Int)
    {
        // A pool of size zero could never hold an instance, so sizes below 1 are rejected.
        if (max <= 0) throw IllegalArgumentException("The max pool size must be > 0")
        items = arrayOfNulls(max)
    }

    /**
     * Returns an instance taken from the pool, or null if the pool is empty.
     *
     * If `pop()` does *not* return something, you need to create
     * a new instance on the outside.
     *
     */
    fun pop(): Any?
    {
        return if (size > 0)
        {
            val item = items[size - 1] as Any
            // Clearing the slot drops the pool's reference to the instance it hands out. For
            // example, with size 3 this returns items[2] and size becomes 2.
            items[--size] = null
            item
        }
        else
        {
            null
        }
    }

    /**
     * Returns an instance to the pool.
     *
     *
     * Pool instances should not be in the pool! If the pool already contains
     * the max number of instances, the instance is simply discarded.
     */
    fun push(instance: Any?)
    {
        // When full, the instance is dropped silently. There is no duplicate check, so one
        // instance can fill two slots.
        if (size < items.size)
        {
            items[size++] = instance
        }
    }

    /**
     * Like `push()` but this throws an exception if the instance is already
     * contained in the pool, and returns false if the pool is full.
     *
     *
     * Convenient to catch coding errors.
     */
    fun release(instance: Any): Boolean
    {
        // Duplicates are found by identity (===), not equals, in a linear scan over the filled
        // slots.
        for (i in 0 until size)
        {
            if (items[i] === instance) throw IllegalStateException("Already in the pool!")
        }
        if (size < items.size)
        {
            items[size++] = instance
            return true
        }
        return false
    }

}
