/*
 * Shows the current airport status message, refreshed from the network each time the screen
 * resumes. onResume starts a GetXMLObject task that parses the status feed with
 * AirportStatusParser. The inner listener sends loading state to the action bar progress and hands
 * the parsed item to showDirectAirportStatus. That method switches between the empty view and the
 * message layout and fills in the validity dates, title and text. After each successful update the
 * listener records in AppPreferences whether a message exists and that the user has seen it.
 */
package no.ixsalio.osl.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.AirportStatusItem;
import no.ixsalio.osl.backend.interfaces.AbstractUpdateListener;
import no.ixsalio.osl.backend.parsers.AirportStatusParser;
import no.ixsalio.osl.backend.statics.AppConstants;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.backend.tasks.GetXMLObject;
import no.ixsalio.osl.data.AppPreferences;
import no.ixsalio.osl.ui.activities.base.OslActivity;
import no.ixsalio.osl.utilities.DatesHelper;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class MessagesScreen extends OslActivity implements View.OnClickListener{
    private View emptyView;
    private View messageLayout;

    /**
     * One formatter per activity instance; the initializer below sets its zone to Oslo so validity
     * times show in Oslo time whatever the device's zone is.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.MSG_S_DATE_PATTERN_OUT, Locale.US);
    {
        dateFormat.setTimeZone(DatesHelper.OSLO_TZ);
    }
    private TextView valitFromTxt;
    private TextView valitToTxt;

    private TextView messageTittleTxt;
    private TextView messageTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages_screen);
        TypefaceUtils.setTypefaces(this);

        setTitle(R.string.messages_screen_top_bar_title);

        showBackButton();
        widgetsInit();
        FlurryLogger.log(FlurryLogger.MESSAGE_SCREEN_OPENED);
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Runs on every resume, not only in onCreate, so returning to the screen shows a fresh
        // status.
        new GetXMLObject<>(new AirportStatusParser(),new AirportStatusLister()).executeTask(
                getString(R.string.home_screen_airport_status_update_url));
    }

    @Override
    public void onClick(View v){
        onBackPressed();
    }

    private void widgetsInit(){
        emptyView = findViewById(R.id.messages_screen_empty_text);
        messageLayout = findViewById(R.id.messages_screen_message_layout);

        valitFromTxt = (TextView)findViewById(R.id.messages_screen_valid_from);
        valitToTxt = (TextView)findViewById(R.id.messages_screen_valid_to);

        messageTittleTxt = (TextView)findViewById(R.id.messages_screen_title);
        messageTxt = (TextView)findViewById(R.id.messages_screen_body);
    }

    public void showDirectAirportStatus(AirportStatusItem airportStatusItem){
        // An empty ingress is what marks "no message"; the ingress must not be null here.
        final boolean isEmptyMessage = airportStatusItem.getIngress().equals("");
        emptyView.setVisibility(isEmptyMessage ? View.VISIBLE : View.GONE);
        messageLayout.setVisibility(!isEmptyMessage ? View.VISIBLE : View.GONE);

        if(!isEmptyMessage){
            final long startDate = airportStatusItem.getStartdate();
            final long endDate = airportStatusItem.getEnddate();

            // A zero start date means no start bound and shows the "now" text, and a zero end date
            // shows the "undefined" text; any other value is epoch milliseconds, formatted with
            // the Oslo-zoned pattern.
            if(startDate == 0) valitFromTxt.setText(R.string.messages_screen_now_text);
            else valitFromTxt.setText(dateFormat.format(new Date(startDate)));

            if(endDate == 0) valitToTxt.setText(R.string.messages_screen_undefined_text);
            else valitToTxt.setText(dateFormat.format(new Date(endDate)));

            messageTittleTxt.setText(airportStatusItem.getTitle());
            messageTxt.setText(airportStatusItem.getIngress());
        }
    }

    private class AirportStatusLister extends AbstractUpdateListener<AirportStatusItem>{
        public AirportStatusLister(){
            super(MessagesScreen.this, null);
        }

        @Override
        public void showProgress(boolean show){
            showActionBarProgress(show);
        }

        @Override
        public void updateData(AirportStatusItem returnedObj){
            // Runs in order: show the item first, then update the flags used elsewhere in the app.
            showDirectAirportStatus(returnedObj);
            // A non-zero publish date counts as "there is a message", even when the ingress shown
            // above is empty.
            AppPreferences.setUserHasMessage(returnedObj.getPublishDate() != 0);
            AppPreferences.setUserSawAirportMessage(true);
        }
    }
}
