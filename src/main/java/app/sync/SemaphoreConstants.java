/*
 * Holds one shared X0.a_2 instance named NO_OWNER for other classes.
 */
package app.sync;

public abstract class SemaphoreConstants
{
    public static final X0.a_2 NO_OWNER = new X0.a_2("NO_OWNER", 4);
}
