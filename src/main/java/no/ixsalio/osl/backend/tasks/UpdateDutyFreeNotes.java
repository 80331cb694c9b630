/*
 * Saves one duty-free product note through DBDataManager on a background thread, then broadcasts
 * the integer that call returned under the notes_total_count extra with the
 * DutyFreeNoteNotification action.
 */
package no.ixsalio.osl.backend.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import no.ixsalio.osl.backend.entity.json_model.duty_free.Product;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.utilities.AndroidSupportHelper;

public class UpdateDutyFreeNotes extends AsyncTask<Void, Integer, Integer> {
    private Context context;
    private Product message;

    public UpdateDutyFreeNotes(Context context, Product message) {
        this.context = context;
        this.message = message;

    }


    @Override
    protected Integer doInBackground(Void... params) {
        return DBDataManager.updateDutyFree(context.getContentResolver(), message);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Same action and extra as UpdateDutyFreeNotesSize, so one receiver handles both; the
        // result is sent whatever its value.
        Intent intent = new Intent("no.ixsalio.osl.ui.DutyFreeNoteNotification");
        intent.putExtra("notes_total_count", result);
        context.sendBroadcast(intent);
    }

    public AsyncTask<Void, Integer, Integer> executeTask(Void... input) {
      return AndroidSupportHelper.executeInParallel(this, input);
    }
}
