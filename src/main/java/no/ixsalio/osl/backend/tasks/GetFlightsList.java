/*
 * Background task that fetches one day's flights in one direction through FlightsFetcher. It
 * stores the list in the base class's itemList and returns 0, or -1 if the fetch throws.
 */
package no.ixsalio.osl.backend.tasks;

import android.content.Context;

import no.ixsalio.osl.backend.FlightsFetcher;
import no.ixsalio.osl.backend.entity.FlightDirection;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.backend.interfaces.TaskUpdateInterface;

public class GetFlightsList extends AbstractUpdateTask<FlightItem, Void> {

	private Context mContext;
	private int mDay;
	private FlightDirection mDirection;
	
	public GetFlightsList(TaskUpdateInterface<FlightItem> mainFace, int day, FlightDirection dir) {
		super(mainFace);
		// The context is captured at construction so doTheTask can use it off the main thread.
		mContext = mainFace.getMeContext();
		this.mDay = day;
		this.mDirection = dir;
	}
	
	@Override
	protected Integer doTheTask(Void...voids) {
		/** Do a call and add a list to the itemList of the base class **/
		int taskResult = 0;
		try{
			itemList = FlightsFetcher.getFlights(mContext, mDay, mDirection);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a runtime one, yields -1, the same value as
			// StaticData.UNKNOWN_ERROR.
			taskResult = -1;
		}
		return taskResult;
	}

}
