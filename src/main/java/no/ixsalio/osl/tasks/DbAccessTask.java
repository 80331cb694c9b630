/*
 * Background task that takes the shared ORMLite DbHelper in onPreExecute and releases it in
 * onTaskEnded, so subclasses can use getDbHelper inside doBackgroundTask. Each getHelper is
 * matched by one releaseHelper, and the helper reads as null outside that span.
 */
package no.ixsalio.osl.tasks;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import no.ixsalio.osl.data.DbHelper;

public abstract class DbAccessTask<P> extends ErrorHandlingTask<P> {
  private DbHelper mDbHelper;
  
  public DbAccessTask(Context context, P parent) {
    super(context, parent);
  }
  
  @Override
  protected void onPreExecute(P parent) {
    super.onPreExecute(parent);
    
    mDbHelper = OpenHelperManager.getHelper(getContext(), DbHelper.class);
  }
  
  protected DbHelper getDbHelper() {
    return mDbHelper;
  }
  
  @Override
  protected void onTaskEnded(P parent) {
    super.onTaskEnded(parent);
    
    OpenHelperManager.releaseHelper();
    mDbHelper = null;
  }
}
