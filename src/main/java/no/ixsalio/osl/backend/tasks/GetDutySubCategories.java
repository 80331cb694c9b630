/*
 * Downloads and parses like the base task, but keeps the DutySubCategory given at construction and
 * returns it with the item, so the listener knows which sub-category the data is for.
 */
package no.ixsalio.osl.backend.tasks;

import no.ixsalio.osl.backend.entity.json_model.duty_free.DutySubCategory;
import no.ixsalio.osl.backend.interfaces.SubCategoryUpdateInterface;

public class GetDutySubCategories<T> extends GetDutyStores<T> {

    private final SubCategoryUpdateInterface<T> listener;

    private final DutySubCategory dutySubCategory;

    public GetDutySubCategories(Class<T> clazz, SubCategoryUpdateInterface<T> listener, DutySubCategory dutySubCategory) {
        super(clazz, listener);
        this.listener = listener;
        this.dutySubCategory = dutySubCategory;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // No super call, so the item arrives once, through the two-argument callback.
        listener.showProgress(false);
        if (result == 0) {
            listener.updateData(item, dutySubCategory);
        }
    }
}
