/*
 * Gives implementers of TaskUpdateInterface a stored context and progress view plus data callbacks
 * that do nothing, so a subclass overrides only what it needs. useList stays false unless a
 * subclass sets it, which selects delivery of a single object through updateData.
 */
package no.ixsalio.osl.backend.interfaces;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Base implementation of TaskUpdateInterface with protected vars like listenerContext, progressView and useList,
 * showProgress() toggling progressView and empty implementations of the data callbacks to make things easy.
 */

public abstract class AbstractUpdateListener<T> implements TaskUpdateInterface<T> {
    protected boolean useList;
    protected Context listenerContext;
    protected View progressView;


    public AbstractUpdateListener(Context context, View progressView) {
        this.listenerContext = context;
        this.progressView = progressView;
    }

    @Override
    public void manageListDataInBackground(List<T> listObjects) {
    }

    @Override
    public void updateListData(List<T> listObjects) {
    }

    @Override
    public void updateData(T returnedObject) {
    }

    @Override
    public boolean useList() {
        return useList;
    }

    @Override
    public void errorHandle(Integer resultCode) {
        // Every result code falls to the default branch, so errors are ignored unless a subclass
        // overrides this method.
        switch (resultCode) {
            default:
                return;
        }
    }

    @Override
    public Context getMeContext() {
        return listenerContext;
    }

    @Override
    public void showProgress(boolean show) {
        // With a null progress view this does nothing. Hiding uses INVISIBLE, so the view keeps
        // its space in the layout.
        if (progressView != null) {
            progressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
