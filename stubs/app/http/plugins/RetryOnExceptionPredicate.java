// Stand-in for Ktor's HttpRequestRetry configuration (io.ktor.client.plugins) under the name the app's merged
// lambda classes use; the renamed class is not served. Only a Moloco SDK lambda configures it, and no such object exists here.
package app.http.plugins;

public final class RetryOnExceptionPredicate {
    public final boolean retryOnTimeout;

    public RetryOnExceptionPredicate(boolean retryOnTimeout) {
        this.retryOnTimeout = retryOnTimeout;
    }
}
