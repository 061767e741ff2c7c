package com.android.volley;

/**
 * Default retry policy for requests.
 */
public class BackoffRetryPolicy implements RetryPolicy {
    /** The current timeout in milliseconds. */
    private int   currentTimeoutMs;

    /** The current retry count. */
    private int   attemptCount;

    /**
     * The maximum number of attempts.
     */
    private final int   maxRetries;

    /**
     * The backoff multiplier for the policy.
     */
    private final float backoffMultiplier;

    /**
     * Constructs a new retry policy using the default timeouts.
     */
    public BackoffRetryPolicy() {
        // 40 s timeout, one retry, multiplier 1.0, so the retry waits 80000 ms.
        this(40000, 1, 1.0F);
    }

    /**
     * Constructs a new retry policy.
     * 
     * @param initialTimeoutMs The initial timeout for the policy.
     * @param maxRetries The maximum number of retries.
     * @param backoffMultiplier Backoff multiplier for the policy.
     */
    public BackoffRetryPolicy(int initialTimeoutMs, int maxRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return attemptCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        // Count and timeout advance before the check, so a rejected retry still leaves them
        // changed.
        attemptCount++;
        // The timeout grows by itself times the multiplier, truncated to int. With 1.0, 40000
        // becomes 80000, and with 0 it stays the same.
        currentTimeoutMs += (currentTimeoutMs * backoffMultiplier);
        if (!hasAttemptRemaining()) {
            throw error;
        }
    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     */
    protected boolean hasAttemptRemaining() {
        // attemptCount counts retries, so with maxRetries 1 the first retry passes (1 <= 1) and
        // the second throws: at most maxRetries + 1 attempts in all.
        return attemptCount <= maxRetries;
    }
}
