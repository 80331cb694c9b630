/*
 * Adds to the task listener an updateData callback that also receives the requested sub-category.
 */
package no.ixsalio.osl.backend.interfaces;

import no.ixsalio.osl.backend.entity.json_model.duty_free.DutySubCategory;

public interface SubCategoryUpdateInterface<T> extends TaskUpdateInterface<T> {
    void updateData(T obj, DutySubCategory categoriesIds);
}
