/*
 * Asks DBDataManager on a background thread for the size of the stored duty-free notes and
 * broadcasts that value under notes_total_count, with the same action as UpdateDutyFreeNotes so
 * one receiver picks up both.
 */
package no.ixsalio.osl.backend.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.utilities.AndroidSupportHelper;

public class UpdateDutyFreeNotesSize extends AsyncTask<Void, Void, Integer> {
    /**
     * Kept for the whole task, since both the query and the broadcast need it.
     */
    private Context context;

    public  UpdateDutyFreeNotesSize(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return DBDataManager.getDutyFreeNotesSize(context.getContentResolver());
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        Intent intent =  new Intent("no.ixsalio.osl.ui.DutyFreeNoteNotification");
        intent.putExtra("notes_total_count", result);
        context.sendBroadcast(intent);
    }

    public AsyncTask<Void, Void, Integer> executeTask(Void... input) {
        return AndroidSupportHelper.executeInParallel(this, input);
    }
}
