/*
 * Background task that makes sure flight statuses are loaded through DataHolder, from the database
 * or the web service, and always reports 0.
 */
package no.ixsalio.osl.backend.tasks;

import android.content.Context;

import no.ixsalio.osl.backend.interfaces.TaskUpdateInterface;
import no.ixsalio.osl.backend.statics.DataHolder;

public class LoadStatusesTask extends AbstractUpdateTask<Void, Void> {
    private Context context;

    public LoadStatusesTask(TaskUpdateInterface<Void> taskFace) {
        super(taskFace);
        // The listener's context is captured at construction and used later on the background
        // thread.
        this.context = taskFace.getMeContext();
    }

    @Override
    protected Integer doTheTask(Void... ids) {
        DataHolder.getInstance().ensureStatusesFromDbOrWs(context);
        result = 0;
        return result;
    }
}
