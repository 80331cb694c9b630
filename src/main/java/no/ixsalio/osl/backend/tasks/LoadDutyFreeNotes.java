/*
 * Loads the stored duty-free notes from the database into a Products holder on a background
 * thread, showing the listener's progress meanwhile and handing the filled holder over when
 * loading returns 0.
 */
package no.ixsalio.osl.backend.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import no.ixsalio.osl.backend.entity.json_model.duty_free.Products;
import no.ixsalio.osl.backend.interfaces.SubCategoryUpdateInterface;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.utilities.AndroidSupportHelper;

public class LoadDutyFreeNotes extends AsyncTask<Void, Void, Integer> {
    private ContentResolver resolver;
    private Products messages;
    private SubCategoryUpdateInterface<Products> listener;

    public LoadDutyFreeNotes(Context context, SubCategoryUpdateInterface<Products> listener) {
        // Only the resolver is kept from the context, and it is taken at construction.
        this.resolver = context.getContentResolver();
        this.messages = new Products();
        // The list must exist before doInBackground passes it to loadDutyFree; the same holder
        // later reaches the listener.
        messages.products = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.showProgress(true);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return DBDataManager.loadDutyFree(resolver, messages.products);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        listener.showProgress(false);
        // Any other result only hides progress; errorHandle is not called.
        if (result == 0) {
            listener.updateData(messages);
        }
    }

    public AsyncTask<Void, Void, Integer> executeTask(Void... input) {
        return AndroidSupportHelper.executeInParallel(this, input);
    }

}
