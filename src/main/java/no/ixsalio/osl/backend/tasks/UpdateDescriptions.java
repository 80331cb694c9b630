/*
 * Abstract base for background tasks that update stored descriptions for a list of items. It keeps
 * the context, its content resolver and the items, and leaves doInBackground to subclasses.
 */
package no.ixsalio.osl.backend.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import no.ixsalio.osl.utilities.AndroidSupportHelper;

/**
 * Parent class to update DB descriptions.
 */
public abstract class UpdateDescriptions<T> extends AsyncTask<Void, Integer, Integer> {

    protected Context context;
    protected ContentResolver contentResolver;
    protected List<T> itemsToUpdate;

    public UpdateDescriptions(Context context, List<T> itemsToUpdate) {
        this.itemsToUpdate = itemsToUpdate;
        this.context = context;
        contentResolver = context.getContentResolver();
    }

    /**
     * Starts the task through AndroidSupportHelper.executeInParallel instead of execute, and
     * returns whatever that helper returns.
     */
    public  AsyncTask<Void, Integer, Integer> executeTask(Void... arr) {
        return AndroidSupportHelper.executeInParallel(this, arr);
    }


}
