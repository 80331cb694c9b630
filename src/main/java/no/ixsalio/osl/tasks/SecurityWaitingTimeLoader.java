/*
 * Singleton loader that fetches the security waiting time text from the web service every two
 * minutes. It keeps one value under the null code.
 */
package no.ixsalio.osl.tasks;

import java.io.IOException;

import no.ixsalio.osl.ws.WebServiceHelper;

public class SecurityWaitingTimeLoader extends BaseLoader<String> {

    // All children classes of BaseLoader should be SINGLETONs!

    private static SecurityWaitingTimeLoader sInstance;

    public static synchronized SecurityWaitingTimeLoader get() {
        if (sInstance == null) {
            sInstance = new SecurityWaitingTimeLoader();
            // The seed value is stored under the null code, the same key that subscribe(listener)
            // uses.
            sInstance.setValue(null, "-"); // Mimic first successful result to show default value
        }
        return sInstance;
    }

    @Override
    public synchronized void subscribe(String code, LoaderListener<String> listener) {
        // Keyed subscriptions are refused because every value lives under the null code.
        throw new UnsupportedOperationException("Use subscribe(listener) method instead");
    }

    public synchronized void subscribe(LoaderListener<String> listener) {
        super.subscribe(null, listener);
    }

    @Override
    protected long getUpdateInterval() {
        return 2 * 60 * 1000; // 2 minutes
    }

    @Override
    protected String loadData(String code) throws IOException {
        // The code argument is ignored, since the waiting time has no per-code variant.
        return WebServiceHelper.get().getWaitingTime();
    }

}
