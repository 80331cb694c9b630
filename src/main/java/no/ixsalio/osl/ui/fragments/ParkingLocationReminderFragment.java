/*
 * Lets the user record where they parked by choosing an area in a spinner and typing a free-text
 * area, then saving it with a background task and showing when it was last saved. A single
 * ParkingLocation object is shared by all steps: onCreate creates it,
 * GetParkingListener.updateData replaces it with the loaded one, and the save button fills it from
 * the views before it is written. Each onResume starts a load. Both listeners send progress to the
 * host activity and set either the last-saved line or a no-position message. Any running load or
 * save is cancelled when the view is destroyed, and the GPS button opens ParkingLocationScreen
 * instead.
 */
package no.ixsalio.osl.ui.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.ParkingLocation;
import no.ixsalio.osl.backend.interfaces.AbstractUpdateListener;
import no.ixsalio.osl.backend.interfaces.FragmentActivityInterface;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.backend.statics.StaticData;
import no.ixsalio.osl.backend.tasks.GetParkingLocation;
import no.ixsalio.osl.backend.tasks.SaveParkingLocation;
import no.ixsalio.osl.ui.activities.ParkingLocationScreen;
import no.ixsalio.osl.utilities.AppUtils;
import no.ixsalio.osl.utilities.KeyboardUtils;
import no.ixsalio.osl.utilities.NavHelper;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class ParkingLocationReminderFragment extends Fragment implements View.OnClickListener {

    private FragmentActivityInterface activityFace;
    private SaveParkingListener       saveParkingListener;
    private GetParkingListener        getParkingListener;
    /**
     * Kept only so onDestroyView can cancel them; each stays null until its first load or save
     * starts.
     */
    private AsyncTask<String, Void, Integer>    getDataTask, saveDataTask;
    private ParkingLocation           parkingLocation;
    private Spinner                   parkingSpinner;
    private EditText                  manualAreaEdt;
    /**
     * Day.month.year, then hour:minute on a 24-hour clock; Locale.US keeps the output the same
     * whatever the device locale is.
     */
    private SimpleDateFormat          timeFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.US);
    private TextView                  lastSavedTxt;
    /**
     * Resolved once in onCreate and applied to the text between the "##" tokens of the last-saved
     * label.
     */
    private int                       accuracyColor;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentActivityInterface or this cast throws
        // ClassCastException; both listeners send their progress calls to it.
        activityFace = (FragmentActivityInterface) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh location marked as manually saved, used until a successful load replaces it, so
        // a save made before any load still writes a manual entry.
        parkingLocation = new ParkingLocation();
        parkingLocation.setManualSaved(true);
        // The listeners are built here, after attach, because their constructors pass
        // getActivity() to the base listener.
        saveParkingListener = new SaveParkingListener();
        getParkingListener = new GetParkingListener();
        accuracyColor = ContextCompat.getColor(getActivity(),R.color.default_highlight_1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.parking_location_remind_fragment, container, false);
        TypefaceUtils.setTypefaces(layout);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.positionGPSBtn).setOnClickListener(this);
        view.findViewById(R.id.savePositionBtn).setOnClickListener(this);
        parkingSpinner       = (Spinner) view.findViewById(R.id.areaSpinner);
        manualAreaEdt        = (EditText) view.findViewById(R.id.areaEdt);
        lastSavedTxt         = (TextView) view.findViewById(R.id.lastPositionSavedTxt);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a new load, and the handle to any earlier load is overwritten rather
        // than cancelled.
        getDataTask = new GetParkingLocation(parkingLocation, getParkingListener).executeTask();
    }

    @Override
    public void onDestroyView() {
        // Stops any load or save still running once the views are going away; cancel(true) also
        // lets a busy worker thread be interrupted.
        if(getDataTask != null) {
            getDataTask.cancel(true);
        }
        if(saveDataTask != null) {
            saveDataTask.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.positionGPSBtn) {
            NavHelper.openActivity(getActivity(), ParkingLocationScreen.class);
        }else if(v.getId() == R.id.savePositionBtn) {
            // The spinner index and the trimmed text are copied into the shared object. The save
            // time is set to now, and setSavedText later formats that same value after a
            // successful save.
            parkingLocation.setManualPostition(parkingSpinner.getSelectedItemPosition());
            parkingLocation.setManualArea(manualAreaEdt.getText().toString().trim());
            parkingLocation.setManualSaved(true);
            parkingLocation.setSaveTime(Calendar.getInstance());
            saveDataTask = new SaveParkingLocation(parkingLocation, saveParkingListener).executeTask();
            KeyboardUtils.hideSoftKeyboard(getActivity(), manualAreaEdt);
        }
    }

    /**
     * Formats the save time, places it in the string resource and colours the part between "##"
     * tokens. This needs a non-null save time, which both the click path and a load supply.
     */
    private void setSavedText() {
        CharSequence dateString = timeFormat.format(parkingLocation.getSaveTime().getTime());
        dateString = getString(R.string.last_position_saved_no_acc, dateString);
        lastSavedTxt.setText(AppUtils.setSpanBetweenTokens(dateString,"##", new ForegroundColorSpan(accuracyColor)));
    }

    private class SaveParkingListener extends AbstractUpdateListener<ParkingLocation> {

        public SaveParkingListener() {
            super(ParkingLocationReminderFragment.this.getActivity(), null);
        }

        @Override
        public void showProgress(boolean show) {
            activityFace.showProgress(show);
        }

        @Override
        public void updateData(ParkingLocation returnedObj) {
            // Logs a manual set event, then refreshes the label from the shared object rather than
            // from returnedObj.
            FlurryLogger.log(FlurryLogger.PARKING_POSITION_SET, FlurryLogger.P_TYPE, FlurryLogger.V_MANUAL);
            setSavedText();
        }

        @Override
        public void errorHandle(Integer resultCode) {
            // Only VALUE_DOESNT_EXIST changes the label; any other code leaves the previous text
            // in place.
            if(resultCode == StaticData.VALUE_DOESNT_EXIST) {
                lastSavedTxt.setText(R.string.no_saved_position);
            }
        }
    }

    private class GetParkingListener extends AbstractUpdateListener<ParkingLocation> {

        public GetParkingListener() {
            super(ParkingLocationReminderFragment.this.getActivity(), null);
        }

        @Override
        public void showProgress(boolean show) {
            activityFace.showProgress(show);
        }

        @Override
        public void updateData(ParkingLocation returnedObj) {
            // The loaded object replaces the shared one, so the next save edits it and keeps any
            // fields this screen does not touch.
            parkingLocation = returnedObj;
            CharSequence dateString = timeFormat.format(parkingLocation.getSaveTime().getTime());
            dateString = getString(R.string.last_position_saved_no_acc, dateString);
            lastSavedTxt.setText(AppUtils.setSpanBetweenTokens(dateString, "##", new ForegroundColorSpan(accuracyColor)));
            // The stored manual position is used as the spinner index, and the true flag animates
            // the change.
            parkingSpinner.setSelection(parkingLocation.getManualPostition(), true);
            manualAreaEdt.setText(parkingLocation.getManualArea());
        }

        @Override
        public void errorHandle(Integer resultCode) {
            if(resultCode == StaticData.VALUE_DOESNT_EXIST) {
                lastSavedTxt.setText(R.string.no_saved_position);
            }
        }
    }

}
