/*
 * Pages departures for one request into a VehiclesListAdapter using the CWAC EndlessAdapter, which
 * shows a pending row, calls cacheInBackground off the UI thread and then calls appendCachedData
 * on it. Each fetch starts at lastLoadedTime, adds the returned items to a cumulative list and
 * moves lastLoadedTime past the last item, so pages follow each other in time. Progress and empty
 * results are reported through the listener.
 */
package no.ixsalio.osl.ui.adapters;

import android.view.View;

import com.commonsware.cwac.endless.EndlessAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.VehiclesFetcher;
import no.ixsalio.osl.backend.entity.VehicleItem;
import no.ixsalio.osl.backend.entity.VehicleRequest;
import no.ixsalio.osl.backend.entity.VehicleStation;
import no.ixsalio.osl.ui.activities.VehiclesBaseScreen;
import no.ixsalio.osl.utilities.DatesHelper;

public class VehiclesEndlessLoadAdapter extends EndlessAdapter {

	private List<VehicleItem> fullItemsList;

	private final VehicleRequest request;
	private VehiclesBaseScreen.VehicleListUpdateListener taskListener;

	private long lastLoadedTime;
	private boolean isNoResults;

	public VehiclesEndlessLoadAdapter(VehiclesBaseScreen.VehicleListUpdateListener taskListener, VehicleRequest request, VehicleStation station, VehiclesBaseScreen activity) {
		super(taskListener.getMeContext(), new VehiclesListAdapter(activity, null, station, request), R.layout.pending_list_item);

		this.taskListener = taskListener;
		this.request = request;

		// A request for today starts from now in Oslo time. Any other request starts one day
		// later, after dropTime has cleared the clock fields.
		final Calendar cal = DatesHelper.newOsloCalendar();
		if (!request.isToday()) {
			DatesHelper.dropTime(cal);
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
		lastLoadedTime = cal.getTimeInMillis();
	}

	@Override
	protected void showLoad() {
		taskListener.showProgress(true);
	}

	@Override
	protected boolean cacheInBackground() throws Exception {
		// This is set before the fetch, so a failure on the first load, when nothing is shown yet,
		// still reports no results in onException.
		isNoResults = (fullItemsList == null || fullItemsList.isEmpty());

		final VehiclesFetcher.TravelItemsBunch bunch = VehiclesFetcher.get(
                request.getFromStation(),
                request.getToStation(),
                lastLoadedTime,
                request.getVehicleType(),
                request.isAirportExpressOnly());

		// A new list is built instead of appending to the existing one, so the list the wrapped
		// adapter holds is only replaced in appendCachedData.
		final ArrayList<VehicleItem> items = new ArrayList<VehicleItem>();

		if (fullItemsList != null) {
            items.addAll(fullItemsList);
        }
		items.addAll(bunch.items);

		fullItemsList = items;
		// The next page starts one minute (60000 ms) after the last item, which avoids fetching
		// that item again. A last item at 10:42 makes the next page start at 10:43.
		lastLoadedTime = bunch.lastItemTime + (1 * 60 * 1000);
		isNoResults = fullItemsList.isEmpty() && bunch.countAll == 0;

		// Fewer than 20 results are taken as the end of the data and stop further loads, while 20
		// or more ask for another page.
		return !(bunch.countAll < 20);
	}

	@Override
	protected boolean onException(View pendingView, Exception e) {
		e.printStackTrace();

		if (isNoResults) {
            taskListener.onNoResults();
        }
		return false;
	}

	/**
	 * The wrapped adapter's whole list is replaced with the cumulative one rather than having only
	 * the new page appended.
	 */
	@Override
	protected void appendCachedData() {
		((VehiclesListAdapter) getWrappedAdapter()).setItemsList(fullItemsList);

		if (isNoResults) {
            taskListener.onNoResults();
        }
	}

	@Override
	protected void dismissLoad() {
		taskListener.showProgress(false);
	}

}
