/*
 * Base listener for the duty-free tasks: it keeps a context and a progress view, toggles that view
 * when a task reports progress, and leaves every data and error callback empty so subclasses
 * override only what they need.
 */
package no.ixsalio.osl.backend.interfaces;

import android.content.Context;
import android.view.View;

import java.util.List;

import no.ixsalio.osl.backend.entity.json_model.duty_free.DutySubCategory;

public abstract class AbstractCategoryListener<T> implements SubCategoryUpdateInterface<T> {
    private final View progressBar;
    private final Context context;
    /**
     * Subclasses set this; useList() reports it, and it is false until they do.
     */
    protected boolean useList;

    public AbstractCategoryListener(Context context, View progressBar) {
        this.progressBar = progressBar;
        this.context = context;
    }

    @Override
    public void showProgress(boolean show) {
        // INVISIBLE rather than GONE keeps the view's layout space while it is hidden.
        progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void manageListDataInBackground(List<T> listObjects) {
    }

    @Override
    public void updateListData(List<T> listObjects) {


    }

    @Override
    public boolean useList() {
        return  useList;
    }

    @Override
    public void updateData(T returnedObj) {

    }

    @Override
    public void updateData(T obj, DutySubCategory categoriesIds) {

    }

    @Override
    public void errorHandle(Integer result) {

    }

    @Override
    public Context getMeContext() {
        return context;
    }
}
