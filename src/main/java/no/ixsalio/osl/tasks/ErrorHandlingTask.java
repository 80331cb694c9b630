/*
 * AsyncTask base that runs doBackgroundTask off the main thread and turns its exceptions into
 * error flags. The final AsyncTask hooks fetch the weakly held parent and forward to overridable
 * versions that take it: onPreExecute, onProgressUpdate, then onSuccess or onError, and last
 * onTaskEnded. When the parent is gone and skipping is on, onPreExecute cancels the task and the
 * later hooks stay silent. Tasks with no parent turn skipping off so their callbacks still run.
 */
package no.ixsalio.osl.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

import no.ixsalio.osl.utilities.AndroidSupportHelper;

/**
 * Provide capture of errors that occurred during background tasks.
 */
public abstract class ErrorHandlingTask<P> extends AsyncTask<Void, Void, Void> {
  private WeakReference<Context> mContextRef;
  private WeakReference<P> mParentRef;
  private boolean mIsServerError;
  private boolean mIsError;
  /**
   * Must be set before exec, since onPreExecute reads it.
   */
  private boolean mIsSkipCallbacksIfParentIsNull = true;

  /**
   * Create task instance with passed parameters. Context and parent are held by weak references. When the parent
   * is gone ({@link WeakReference#get()} returns null) and callbacks are skipped for a null parent (the default),
   * the task is cancelled before it starts and callbacks are not called.
   * @param context "Context" parameter. Used for some non-UI operations
   * @param parent "Activity" or "Fragment" which uses this task
   */
  public ErrorHandlingTask(Context context, P parent) {
    mContextRef = new WeakReference<Context>(context);
    mParentRef = new WeakReference<P>(parent);
  }
  
  public void setSkipCallbacksIfParentIsNull(boolean b) {
    mIsSkipCallbacksIfParentIsNull = b;
  }

  public ErrorHandlingTask<P> exec() {
    return AndroidSupportHelper.executeInParallel(this, null);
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

    if ((parent == null) && mIsSkipCallbacksIfParentIsNull) {
      // cancel(false) does not interrupt; AsyncTask then calls onCancelled instead of
      // onPostExecute.
      cancel(false);
    } else {
      onPreExecute(parent);
    }
  }

  @Override
  protected final Void doInBackground(Void... urls) {
    try {
      doBackgroundTask();
    } catch (IOException e) {
      Log.e("ErrorHandlingTask", "IOException", e);
      mIsServerError = true;
    } catch (Exception e) {
      Log.e("ErrorHandlingTask", "Exception", e);
      mIsError = true;
    } catch (OutOfMemoryError e) {
      Log.e("ErrorHandlingTask", "OutOfMemoryError", e);
      mIsError = true;
    }

    return null;
  }

  @Override
  protected final void onProgressUpdate(Void... values) {
    P parent = getParent();

    if ((parent != null) || !mIsSkipCallbacksIfParentIsNull) {
      onProgressUpdate(parent);
    }
  }

  @Override
  protected final void onPostExecute(Void result) {
    P parent = getParent();

    if ((parent != null) || !mIsSkipCallbacksIfParentIsNull) {
      // Either flag routes to onError, and onTaskEnded follows both outcomes.
      if (mIsServerError || mIsError) {
        onError(parent);
      } else {
        onSuccess(parent);
      }

      onTaskEnded(parent);
    }
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();

    P parent = getParent();

    // Cancelled tasks still get onTaskEnded, so subclasses such as DbAccessTask release what their
    // onPreExecute acquired.
    if ((parent != null) || !mIsSkipCallbacksIfParentIsNull) {
      onTaskEnded(parent);
    }
  }

  protected void onPreExecute(P parent) {
  }

  protected void onProgressUpdate(P parent) {
  }

  protected void onSuccess(P parent) {
  }

  protected void onError(P parent) {
    Context context = mContextRef.get();

    if (context != null) {
      if (mIsServerError) {
        if (hasInternetConnection(context)) {
        }
      } else if (mIsError) {
      }
    }
  }
  
  /**
   * Checks Wi-Fi, then mobile, then the active network; any connected one gives true.
   */
  private boolean hasInternetConnection(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

    if ((wifiNetwork != null) && wifiNetwork.isConnected()) {
      return true;
    }

    NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

    if ((mobileNetwork != null) && mobileNetwork.isConnected()) {
      return true;
    }

    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

    if ((activeNetwork != null) && activeNetwork.isConnected()) {
      return true;
    }

    return false;
  }

  protected void onTaskEnded(P parent) {
  }

  protected abstract void doBackgroundTask() throws IOException, SQLException;
}
