/*
 * Downloads JSON from a server path in the background and turns it into an object of the given
 * class with Gson. onPreExecute shows the listener's progress, doInBackground fetches and parses
 * into the item field, and onPostExecute hides progress and hands the item over when the result is
 * 0. The result code is 0 on success and -1 on a status other than 200, an I/O error or any other
 * exception. Subclasses read item and clazz and replace the completion step.
 */
package no.ixsalio.osl.backend.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import no.ixsalio.osl.backend.AndroidHttpClient;
import no.ixsalio.osl.backend.interfaces.TaskUpdateInterface;
import no.ixsalio.osl.utilities.AndroidSupportHelper;
import no.ixsalio.osl.ws.TrafficCounter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import no.ixsalio.osl.ws.ServerSetting;

public class GetDutyStores<T> extends AsyncTask<String, Void, Integer> {
    private static final String TAG = GetDutyStores.class.getSimpleName();
    private TaskUpdateInterface<T> listener;
    /**
     * Written on the worker thread by getStores and read in onPostExecute; it stays null when the
     * response has no entity, yet the result is still 0.
     */
    protected T item;
    protected Class<T> clazz;

    public GetDutyStores(Class<T> clazz, TaskUpdateInterface<T> listener) {
        this.listener = listener;
        this.clazz = clazz;
    }

    @Override
    protected void onPreExecute() {
        listener.showProgress(true);
    }

    @Override
    protected Integer doInBackground(String... urls) {
        // Expects at least one argument; only the first is fetched.
        return getStores(urls[0]);
    }

    public Integer getStores(String url) {
        HttpClient client = AndroidHttpClient.newInstance("Android");
        Log.d(TAG, "retrieving from url = " + url);
        // The request goes to whatever ServerSetting.url builds from the argument, while the logs
        // show the raw argument.
        HttpGet httpGet = new HttpGet(ServerSetting.url(url));
        try {
            HttpResponse response = client.execute(httpGet);
            final int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200, including other 2xx codes, fails before the body is read
            // or counted.
            if (statusCode != 200) {
                Log.e(TAG, "Error " + statusCode + " while retrieving dat from " + url);
                return -1;
            }
            // Traffic is recorded only for responses that passed the status check.
            TrafficCounter.add("GetDutyStores", response);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    item = parseJsonResponse(inputStream);
                    Log.d(TAG, "received JSON object = " + parseServerRequestTest(item));

                } finally {
                    if (inputStream != null)
                        inputStream.close();
                    entity.consumeContent();
                }
            }
        } catch (IOException e) {
            // Each catch aborts the request so the connection is released, then returns -1.
            httpGet.abort();
            Log.e(TAG, "I/O error while retrieving data from " + url,
                    e);
            return -1;
        } catch (IllegalStateException e) {
            httpGet.abort();
            Log.e(TAG, "Incorrect URL: " + url, e);
            return -1;
        } catch (Exception e) {
            httpGet.abort();
            Log.e(TAG, "Error while retrieving data from " + url, e);
            return -1;
        } finally {
            // Runs on every path, including the early -1 return for a bad status, so the client is
            // always closed.
            if ((client instanceof AndroidHttpClient)) {
                try {
                    ((AndroidHttpClient) client).close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    protected T parseJsonResponse(InputStream jsonStream) {
        Gson gson = new Gson();
        // No charset is given, so the platform default charset decodes the body.
        Reader reader = new InputStreamReader(jsonStream);
        return gson.fromJson(reader, clazz);
    }


    /**
     * Used only to log the parsed object back as JSON.
     */
    private String parseServerRequestTest(T jRequest) {

        Gson gson = new Gson();
        return gson.toJson(jRequest);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        listener.showProgress(false);
        if (result == 0) {
            listener.updateData(item);
        }
    }

    public AsyncTask<String, Void, Integer> executeTask(String... input) {
        return AndroidSupportHelper.executeInParallel(this, input);
    }
}
