/*
 * Tracks consecutive failed HTTP responses and decides when another request may be made.
 * onResponse clears the failure count or increments it and stores a next-attempt time from
 * computeDelay, which canAttempt compares with the clock; all methods lock the same instance.
 */
package app.retry;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import y3.i_2;

public final class RetryPolicy
{
    public final i_2 m_RetryHelper;

    public long m_NextAttemptMillis;
    public int m_FailureCount;

    /**
     * Creates the shared w3.d_2 and i_2 instances on first use, then keeps the shared i_2.
     */
    public RetryPolicy()
    {
        if (w3.d_2.q == null)
        {
            // reading the static field initializes the helper class before the shared instance is created
            Pattern pattern = i_2.c;
            w3.d_2.q = new w3.d_2();
        }
        w3.d_2 instance = w3.d_2.q;
        if (i_2.d == null) i_2.d = new i_2(instance);
        m_RetryHelper = i_2.d;
    }

    public final synchronized boolean canAttempt()
    {
        // With zero failures the clock is skipped, so reset need not clear m_NextAttemptMillis.
        return m_FailureCount == 0 || System.currentTimeMillis() > m_NextAttemptMillis;
    }

    public final synchronized void onResponse(int _iHttpStatusCode)
    {
        if (_iHttpStatusCode >= 200 && _iHttpStatusCode < 300 || _iHttpStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED || _iHttpStatusCode == HttpURLConnection.HTTP_NOT_FOUND) reset();
        else
        {
            m_FailureCount++;
            long delay = computeDelay(_iHttpStatusCode);
            m_NextAttemptMillis = System.currentTimeMillis() + delay;
        }
    }

    public final synchronized void reset()
    {
        m_FailureCount = 0;
    }

    public final synchronized long computeDelay(int _iHttpStatusCode)
    {
        final boolean isQueueFull = _iHttpStatusCode == 429;
        final boolean isServerErr = _iHttpStatusCode >= 500 && _iHttpStatusCode < 600;
        if (isQueueFull || isServerErr)
        {
            // After the third failure this is 8 plus up to 999 jitter, so 8 to 1007 ms; the
            // 30-minute cap applies only from the 21st failure on.
            double baseDelay = Math.pow(2, m_FailureCount);
            long jitter = (long) (Math.random() * 1000.0);
            return (long) Math.min(baseDelay + jitter, MAX_DELAY_MILLIS);
        }
        // Other failures, such as 403, wait 24 hours.
        return DEFAULT_DELAY_MILLIS;
    }

    //region Constants
    public static final long DEFAULT_DELAY_MILLIS = TimeUnit.HOURS.toMillis(24); // 24 hours
    public static final long MAX_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(30); // 30 Minutes
    //endregion
}
