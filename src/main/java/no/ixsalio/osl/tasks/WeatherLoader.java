/*
 * Singleton loader that fetches weather info for a given code from the web service and refreshes
 * every two minutes. Unlike the waiting-time loader, it starts with no seeded value.
 */
package no.ixsalio.osl.tasks;

import java.io.IOException;

import no.ixsalio.osl.domain.WeatherInfo;
import no.ixsalio.osl.ws.WebServiceHelper;

public class WeatherLoader extends BaseLoader<WeatherInfo> {

    // All children classes of BaseLoader should be SINGLETONs!

    private static WeatherLoader sInstance;

    public static synchronized WeatherLoader get() {
        if (sInstance == null) sInstance = new WeatherLoader();
        return sInstance;
    }

    @Override
    protected long getUpdateInterval() {
        return 2 * 60 * 1000; // 2 minutes
    }

    @Override
    protected WeatherInfo loadData(String code) throws IOException {
        // The subscription code is passed straight to the web service.
        return WebServiceHelper.get().getWeatherInfo(code);
    }

}
