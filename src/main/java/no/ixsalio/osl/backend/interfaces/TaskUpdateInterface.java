package no.ixsalio.osl.backend.interfaces;

import android.content.Context;

import java.util.List;

/**
 * Listener for results of background tasks: delivering data to the UI thread,
 * manipulating list data in a background thread and error handling.
 */
public interface TaskUpdateInterface<T> {

    /**
     * Context used to fill data into UI
     */
    Context getMeContext();

    /**
     * If true, the result is delivered as a list via manageListDataInBackground(List) and updateListData(List),
     * otherwise as a single object via updateData(T)
     */
    boolean useList();


    /**
     * Provide progressbar management here
     */
    void showProgress(boolean show);

    /**
     * Called in the background thread before updateListData.
     * Here you can filter the list and manage its data off the UI thread.
     */
    void manageListDataInBackground(List<T> listObjects);

    /**
     * Receives the list on the UI thread, after manageListDataInBackground has worked on it in the
     * background.
     */
    void updateListData(List<T> data);

    /**
     * Receives the single fetched object
     */
    void updateData(T returnedObj);

    /**
     * Called with a result code when the task fails.
     */
    void errorHandle(Integer resultCode);
}
