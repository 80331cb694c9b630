package no.ixsalio.osl.backend.tasks;

import android.os.AsyncTask;

import java.util.List;

import no.ixsalio.osl.backend.interfaces.TaskUpdateInterface;
import no.ixsalio.osl.utilities.AndroidSupportHelper;

/**
 * Base of the background tasks driven by a TaskUpdateInterface: progress is shown before the task
 * and hidden after it. A result of 0 hands itemList (when the listener uses a list) or item to the
 * listener, any other result goes to errorHandle.
 *
 * @param <T> The type of the fetched objects
 * @param <P> The type of the task's parameters
 */
public abstract class AbstractUpdateTask<T, P> extends AsyncTask<P, Void, Integer> {

    private final TaskUpdateInterface<T> taskFace;
    protected T item;
    protected List<T> itemList;
    /**
     * Stays -1 (an error) unless the task sets it.
     */
    protected int result = -1;
    /**
     * Taken from the listener when the task is created.
     */
    protected boolean useList;

    public AbstractUpdateTask(TaskUpdateInterface<T> taskFace) {
        this.taskFace = taskFace;
        this.useList = taskFace.useList();
    }

    /**
     * Does the work in the background and returns 0 on success or an error code.
     */
    protected abstract Integer doTheTask(P... params);

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        taskFace.showProgress(true);
    }

    @Override
    protected Integer doInBackground(P... params) {
        Integer taskResult = doTheTask(params);
        // The list is handed over in the background first, before the UI thread gets it.
        if (taskResult == 0 && useList) {
            taskFace.manageListDataInBackground(itemList);
        }
        return taskResult;
    }

    @Override
    protected void onPostExecute(Integer taskResult) {
        super.onPostExecute(taskResult);
        taskFace.showProgress(false);

        if (taskResult == 0) {
            if (useList) {
                taskFace.updateListData(itemList);
            } else {
                taskFace.updateData(item);
            }
        } else {
            taskFace.errorHandle(taskResult);
        }
    }

    /**
     * Runs on the parallel executor and returns this task.
     */
    public AbstractUpdateTask<T, P> executeTask(P... params) {
        return AndroidSupportHelper.executeInParallel(this, params);
    }
}
