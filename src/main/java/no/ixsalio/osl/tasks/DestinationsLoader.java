/*
 * Process-wide loader of DestinationInfo per code, fetched through WebServiceHelper and reloaded
 * hourly while subscribed.
 */
package no.ixsalio.osl.tasks;

import android.text.TextUtils;

import java.io.IOException;

import no.ixsalio.osl.domain.DestinationInfo;
import no.ixsalio.osl.ws.WebServiceHelper;

public class DestinationsLoader extends BaseLoader<DestinationInfo> {
  private static DestinationsLoader sInstance;

  /**
   * Created on first use; synchronized so concurrent first calls share one instance.
   */
  public static synchronized DestinationsLoader get() {
    if (sInstance == null) {
      sInstance = new DestinationsLoader();
    }

    return sInstance;
  }

  @Override
  protected long getUpdateInterval() {
    // 60 * 60 * 1000 ms is one hour.
    return 60 * 60 * 1000;
  }

  @Override
  protected DestinationInfo loadData(String code) throws IOException {
    // A null or empty code yields null data without a web call.
    return TextUtils.isEmpty(code) ? null : WebServiceHelper.get().getDestinationInfo(code);
  }
}
