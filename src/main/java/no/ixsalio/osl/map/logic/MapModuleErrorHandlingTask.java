/*
 * Base class for background jobs that report back to a parent object that may go away. It holds
 * the context and parent only weakly, runs the subclass's doBackgroundTask on the shared thread
 * pool, and records whether it failed with an IOException or with another exception. Back on the
 * main thread it calls onError or onSuccess, then always onTaskEnded. While the skip flag is set
 * and the parent has been collected, every callback is skipped, and the task cancels itself before
 * it runs. Subclasses supply doBackgroundTask and override the hooks they need.
 */
package no.ixsalio.osl.map.logic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;

import no.ixsalio.osl.map.MapApplicationHolder;

public abstract class MapModuleErrorHandlingTask<P> extends AsyncTask<Void, Void, Void>  {

    /**
     * Weak references keep the task from holding the context or parent in memory, so getContext
     * and getParent can return null at any point.
     */
    private WeakReference<Context> mContextRef;
    private WeakReference<P> mParentRef;
    private boolean mIsServerError;
    private boolean mIsError;

    /**
     * Defaults to true. Call the setter before exec, because onPreExecute reads it at once.
     */
    private boolean mIsSkipCallbacksIfParentIsNull = true;

    public MapModuleErrorHandlingTask(Context context, P parent) {
        mContextRef = new WeakReference<Context>(context);
        mParentRef = new WeakReference<P>(parent);
    }

    public void setSkipCallbacksIfParentIsNull(boolean isSkip) {
        mIsSkipCallbacksIfParentIsNull = isSkip;
    }

    /**
     * Running on THREAD_POOL_EXECUTOR lets tasks run at the same time instead of queuing on
     * AsyncTask's serial default executor.
     */
    public MapModuleErrorHandlingTask<P> exec() {
        return executeInParallel(this);
    }

    protected Context getContext() {
        return mContextRef.get();
    }

    protected P getParent() {
        return mParentRef.get();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        P parent = getParent();
        if (parent != null || !mIsSkipCallbacksIfParentIsNull) {
            onPreExecute(parent);
        } else {
            // Cancelling before the background work starts sends completion to onCancelled instead
            // of onPostExecute. Because the parent is still null there, onTaskEnded is skipped
            // too.
            cancel(false);
        }
    }

    @Override
    protected final Void doInBackground(Void... urls) {
        // Exceptions never leave this method. IOException sets the server-error flag and any other
        // exception sets the generic flag, and onPostExecute reads both.
        try {
            doBackgroundTask();
        } catch (IOException e) {
            Log.e("OslModuleErrorHandlingTask", "IOException", e);
            mIsServerError = true;
        } catch (Exception e) {
            Log.e("OslModuleErrorHandlingTask", "Exception", e);
            mIsError = true;
        }
        return null;
    }

    protected abstract void doBackgroundTask() throws Exception;

    @Override
    protected final void onPostExecute(Void result) {
        P parent = getParent();
        if (parent != null || !mIsSkipCallbacksIfParentIsNull) {
            if (mIsServerError || mIsError) {
                onError(parent);
            } else {
                onSuccess(parent);
            }
            // onTaskEnded runs after either outcome, so per-task cleanup belongs there and not in
            // onSuccess or onError.
            onTaskEnded(parent);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        P parent = getParent();
        if (parent != null || !mIsSkipCallbacksIfParentIsNull) {
            onTaskEnded(parent);
        }
    }
    
    protected void onPreExecute(P parent) {
    }

    protected void onSuccess(P parent) {
    }

    protected void onError(P parent) {
        Context context = mContextRef.get();
        if (context != null) {
            if (mIsServerError) {
                if (hasInternetConnection()) {
                }
            } else if (mIsError) {
            }
        }
    }

    protected void onTaskEnded(P parent) {
    }

    private static <P1, P2, P3, T extends AsyncTask<P1, P2, P3>> T executeInParallel(T task) {
        // Params is Void, so a null varargs array is passed. The task is returned so that exec can
        // be chained.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (P1[]) null);
        return task;
    }

    /**
     * Checks Wi-Fi, then mobile, then the active network. It returns false only when all three are
     * missing or disconnected, or when no ConnectivityManager is available.
     */
    private static boolean hasInternetConnection() {
        boolean result = true;
        ConnectivityManager cm = (ConnectivityManager) MapApplicationHolder.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (ni == null || !ni.isConnected()) {
                ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (ni == null || !ni.isConnected()) {
                    ni = cm.getActiveNetworkInfo();
                    if (ni == null || !ni.isConnected()) {
                        result = false;
                    }
                }
            }
        } else {
            result = false;
        }
        return result;
    }

}
