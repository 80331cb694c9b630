/*
 * Reuses the download-and-parse task but replaces its completion step without calling super, so
 * progress is hidden and the parsed item is delivered once, only when the result is 0.
 */
package no.ixsalio.osl.backend.tasks;

import no.ixsalio.osl.backend.interfaces.SubCategoryUpdateInterface;

public class GetDutyMainCategories<T> extends GetDutyStores<T> {
    private final SubCategoryUpdateInterface<T> listener;

    public GetDutyMainCategories(Class<T> clazz, SubCategoryUpdateInterface<T> listener) {
        super(clazz, listener);
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Integer result) {
        listener.showProgress(false);
        if (result == 0) {
            listener.updateData(item);
        }
    }
}
