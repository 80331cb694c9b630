/*
 * Stores a parking location in the content provider instead of downloading anything. It overrides
 * doInBackground directly, so the parent's XML fetch never runs and no parser is needed.
 */
package no.ixsalio.osl.backend.tasks;

import android.content.ContentResolver;
import android.database.Cursor;

import no.ixsalio.osl.backend.entity.ParkingLocation;
import no.ixsalio.osl.backend.interfaces.TaskUpdateInterface;
import no.ixsalio.osl.db.DBConstants;
import no.ixsalio.osl.db.DBDataManager;

public class SaveParkingLocation extends GetXMLObject<ParkingLocation> {

    private ContentResolver contentResolver;
    public SaveParkingLocation(ParkingLocation object, TaskUpdateInterface<ParkingLocation> listener) {
        super(null, listener);
        contentResolver = listener.getMeContext().getContentResolver();
        item = object;
    }

    @Override
    protected Integer doInBackground(String... params) {
        int manualSaved = item.isManualSaved() ? 1 : 0;
        // Rows are matched by the manual_saved flag, 1 or 0, so a manual location overwrites the
        // stored manual rows and an automatic one overwrites the automatic rows, leaving the other
        // kind alone.
        String whereClause = "manual_saved = '" + manualSaved + "'" ;
        final Cursor checkCursor = contentResolver.query(DBConstants.PARKING_LOCATION_CONTENT_URI,
                null,
                whereClause,
                null, null);

        // A null or empty cursor means no row of this kind exists yet, so one is inserted; either
        // way the result is 0.
        if (checkCursor != null && checkCursor.moveToFirst()) {
            contentResolver.update(DBConstants.PARKING_LOCATION_CONTENT_URI, DBDataManager.putParkingLocation2Values(item),
                    whereClause, null);
            result = 0;
        } else {
            contentResolver.insert(DBConstants.PARKING_LOCATION_CONTENT_URI,
                    DBDataManager.putParkingLocation2Values(item));
            result = 0;
        }
        if (checkCursor != null) {
            checkCursor.close();
        }
        return result;
    }
}
