/*
 * Caches data per code, loaded in the background, and keeps it fresh while anyone listens.
 * subscribe hands over cached data and loading state at once, registers the listener, arms a
 * main-looper timer and starts a load when the data is older than getUpdateInterval. Each load
 * runs as a LoadDataTask whose result comes back through onLoaded or onError; both clear the
 * loading flag through onLoading, which re-arms the timer. A timer tick calls update, which loads
 * only if the interval has passed and no load is running. The four maps are shared state guarded
 * by the instance lock.
 */
package no.ixsalio.osl.tasks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseLoader<T> {
  /**
   * Keyed by code: last data here, then time of last successful load in uptime millis, whether a
   * load is running, and the listeners.
   */
  private final HashMap<String, T> mDataMap = new HashMap<String, T>();
  private final HashMap<String, Long> mTimeMap = new HashMap<String, Long>();
  private final HashMap<String, Boolean> mLoadingMap = new HashMap<String, Boolean>();
  private final HashMap<String, List<LoaderListener<T>>> mListenersMap = new HashMap<String, List<LoaderListener<T>>>();
  /**
   * Bound to the main looper, so timer ticks run update on the main thread.
   */
  private final Handler mHandler = new LoaderHandler<T>(this);

  /**
   * Fills the cache without a load time, so the next update still loads.
   */
  protected void setValue(String code, T data) {
    mDataMap.put(code, data);
  }
  
  /**
   * The new listener receives cached data and the current loading state before being added, so it
   * need not wait for the next load.
   */
  public synchronized void subscribe(String code, LoaderListener<T> listener) {
    T data = mDataMap.get(code);

    if (data != null) {
      listener.onLoaded(code, data);
    }

    Boolean isLoading = mLoadingMap.get(code);

    if ((isLoading != null) && isLoading) {
      listener.onLoading(code, true);
    }

    List<LoaderListener<T>> listeners = mListenersMap.get(code);

    if (listeners == null) {
      // A copy-on-write list can be iterated while a callback subscribes or unsubscribes.
      listeners = new CopyOnWriteArrayList<BaseLoader.LoaderListener<T>>();
      mListenersMap.put(code, listeners);
    }

    listeners.add(listener);

    // The timer is armed even when update then starts a load; that load's end re-arms it again
    // through onLoading.
    scheduleUpdate(code);
    update(code);
  }

  public synchronized void unsubscribe(LoaderListener<T> listener) {
    for (Map.Entry<String, List<LoaderListener<T>>> entry : mListenersMap.entrySet()) {
      String code = entry.getKey();
      List<LoaderListener<T>> listeners = entry.getValue();

      if ((listeners != null) && listeners.contains(listener)) {
        listeners.remove(listener);

        Boolean isLoading = mLoadingMap.get(code);

        if ((isLoading != null) && isLoading) {
          listener.onLoading(code, false);
        }

        if (listeners.isEmpty()) {
          // With the last listener gone this code's pending tick is dropped, which stops its
          // periodic reloads; the empty list stays in the map.
          mHandler.removeCallbacksAndMessages(code);
        }
      }
    }
  }

  private synchronized void update(String code) {
    Long lastUpdated = mTimeMap.get(code);

    // With an interval of 3600000 and a last load at uptime 1000000, a new load starts only from
    // uptime 4600000.
    if ((lastUpdated == null) || ((SystemClock.uptimeMillis() - lastUpdated) >= getUpdateInterval())) {
      Boolean isLoading = mLoadingMap.get(code);

      if ((isLoading == null) || !isLoading) {
        // The flag is set before the task starts, so a tick or subscribe during the load cannot
        // start a second one for the same code.
        onLoading(code, true);

        new LoadDataTask(code).exec();
      }
    }
  }

  private synchronized void scheduleUpdate(String code) {
    List<LoaderListener<T>> listeners = mListenersMap.get(code);

    if ((listeners != null) && !listeners.isEmpty()) {
      mHandler.removeCallbacksAndMessages(code);

      // Using the code as the message object lets removeCallbacksAndMessages(code) cancel just
      // this code's tick.
      Message msg = mHandler.obtainMessage(0, code);
      mHandler.sendMessageDelayed(msg, getUpdateInterval());
    }
  }

  private synchronized void onLoading(String code, boolean loading) {
    mLoadingMap.put(code, loading);

    List<LoaderListener<T>> listeners = mListenersMap.get(code);

    if (listeners != null) {
      for (LoaderListener<T> listener : listeners) {
        listener.onLoading(code, loading);
      }
    }

    // Re-arms the timer after every finished load, successful or failed, while listeners remain.
    if (!loading && (listeners != null) && !listeners.isEmpty()) {
      scheduleUpdate(code);
    }
  }

  private synchronized void onLoaded(String code, T data) {
    // The time is taken on the timer's clock before onLoading re-arms the timer, so the tick comes
    // when the data is a whole interval old.
    mTimeMap.put(code, SystemClock.uptimeMillis());
    onLoading(code, false);

    mDataMap.put(code, data);

    List<LoaderListener<T>> listeners = mListenersMap.get(code);

    if (listeners != null) {
      for (LoaderListener<T> listener : listeners) {
        listener.onLoaded(code, data);
      }
    }
  }

  /**
   * A failure keeps the old data and load time, so the next tick tries again.
   */
  private synchronized void onError(String code) {
    onLoading(code, false);

    List<LoaderListener<T>> listeners = mListenersMap.get(code);

    if (listeners != null) {
      for (LoaderListener<T> listener : listeners) {
        listener.onError(code);
      }
    }
  }

  protected abstract T loadData(String code) throws IOException;
  
  protected abstract long getUpdateInterval();

  private static class LoaderHandler<T> extends Handler {
    private BaseLoader<T> mLoader;

    public LoaderHandler(BaseLoader<T> loader) {
      super(Looper.getMainLooper());
      mLoader = loader;
    }

    @Override
    public void handleMessage(Message msg) {
      String code = (String) msg.obj;
      mLoader.update(code);
    }
  }

  /**
   * The task has no parent, so callbacks are told to run with a null parent; otherwise
   * onPreExecute would cancel it and no result would arrive.
   */
  private class LoadDataTask extends ErrorHandlingTask<Void> {
    private String mCode;
    private T mData;

    public LoadDataTask(String code) {
      super(null, null);

      setSkipCallbacksIfParentIsNull(false);

      mCode = code;
    }

    @Override
    protected void doBackgroundTask() throws IOException {
      mData = loadData(mCode);
    }

    @Override
    protected void onSuccess(Void parent) {
      super.onSuccess(parent);

      onLoaded(mCode, mData);
    }

    @Override
    protected void onError(Void parent) {
      super.onError(parent);

      BaseLoader.this.onError(mCode);
    }
  }

  /**
   * Empty callbacks, so a listener overrides only the ones it needs.
   */
  public static class SimpleLoaderListener<T> implements LoaderListener<T> {
    @Override
    public void onLoading(String code, boolean loading) {
    }

    @Override
    public void onLoaded(String code, T data) {
    }

    @Override
    public void onError(String code) {
    }
  }

  public static interface LoaderListener<T> {
    void onLoading(String code, boolean loading);

    void onLoaded(String code, T data);

    void onError(String code);
  }
}
