/*
 * Reads the stored parking location whose manual-saved flag matches the given item and copies it
 * into that same item on a background thread. Although it extends GetXMLObject, no URL is fetched.
 * The result is 0 when a row was found, or StaticData.VALUE_DOESNT_EXIST otherwise.
 */
package no.ixsalio.osl.backend.tasks;

import android.content.ContentResolver;
import android.database.Cursor;

import no.ixsalio.osl.backend.entity.ParkingLocation;
import no.ixsalio.osl.backend.interfaces.TaskUpdateInterface;
import no.ixsalio.osl.backend.statics.StaticData;
import no.ixsalio.osl.db.DBConstants;
import no.ixsalio.osl.db.DBDataManager;

public class GetParkingLocation extends GetXMLObject<ParkingLocation> {
	
	private ContentResolver contentResolver;
	
	public GetParkingLocation(ParkingLocation item, TaskUpdateInterface<ParkingLocation> theFace) {
		super(null, theFace);
		// The item is filled in place by the query below, so the caller's object receives the
		// data.
		this.item = item;
		contentResolver = theFace.getMeContext().getContentResolver();
	}
	
	@Override
	protected Integer doInBackground(String... urls) {
		int taskResult = 0;

		// The selection compares manual_saved with '1' or '0' taken from the item's flag, and the
		// urls argument is ignored.
		Cursor c = contentResolver.query(DBConstants.PARKING_LOCATION_CONTENT_URI, null, "manual_saved = '"+(item.isManualSaved() ? 1 : 0)+"'", null, null);
				
		// Only the first matching row is copied into the item.
		if(c.moveToFirst())
			DBDataManager.getparkingLocationFromCursor(item, c);
		else
			taskResult = StaticData.VALUE_DOESNT_EXIST;		
		c.close();
		
		return taskResult;
	}

}
