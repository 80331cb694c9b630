/*
 * Explains the early bird offer and, on button tap, opens an external web page with ACTION_VIEW.
 * The link always carries fixed tracking query parameters. When the saved flights load and the
 * first one scheduled after now is a departure, a flightLegId parameter is added. It is built from
 * the flight id, the app's airport code, the flight's airport code and the scheduled day.
 */
package no.ixsalio.osl.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.alexvasilkov.android.commons.utils.Views;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.FlightDirection;
import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.backend.statics.AppConstants;
import no.ixsalio.osl.backend.statics.FlurryLogger;
import no.ixsalio.osl.backend.statics.StaticData;
import no.ixsalio.osl.db.DBDataManager;
import no.ixsalio.osl.ui.activities.base.OslActivity;
import no.ixsalio.osl.utilities.DatesHelper;
import no.ixsalio.osl.utilities.SimpleDateFormatSynced;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class EarlyBirdScreen extends OslActivity implements View.OnClickListener {

    /**
     * The day is formatted as yyyyMMdd in the Oslo time zone, so a departure late in the UTC day
     * can already carry the next day's date.
     */
    private static final SimpleDateFormatSynced DATE_FORMAT =
            new SimpleDateFormatSynced("yyyyMMdd", DatesHelper.OSLO_TZ);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_early_bird);
        setTitle(R.string.home_screen_dashboard_early_bird_button);
        TypefaceUtils.setTypefaces(this);
        showBackButton();

        Views.find(this, R.id.early_bird_go_to_button).setOnClickListener(this);
        FlurryLogger.log(FlurryLogger.EARLYBIRD_SCREEN_OPENED);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.early_bird_go_to_button) {
            gotoEarlyBird();
        }
    }

    private void gotoEarlyBird() {
        // Loading flights
        final List<FlightItem> flights = new ArrayList<>();
        // Fills the list with saved flights. The status code decides whether the flight parameter
        // is added at all.
        final int result = DBDataManager.getSavedFlights(getContentResolver(), flights, 0);

        Uri.Builder builder = new Uri.Builder()
                .scheme("http")
                .authority("earlybird.airport.example")
                .appendQueryParameter("utm_source", "airport-flights")
                .appendQueryParameter("utm_medium", "app")
                .appendQueryParameter("utm_campaign", "earlybird")
                .appendQueryParameter("utm_content", "tile");

        if (result == StaticData.RESULT_OK) {
            // The loop below takes the first flight scheduled after now, so FlightItem's own
            // ordering is what makes that flight the next one.
            Collections.sort(flights);

            FlightItem nextFlight = null;
            for (FlightItem f : flights) {
                if (f.getScheduleDateTime() > System.currentTimeMillis()) {
                    nextFlight = f;
                    break;
                }
            }

            // When the next flight is an arrival, or none is in the future, the link is opened
            // without flightLegId.
            if (nextFlight != null && nextFlight.getDirection() == FlightDirection.DEPARTURE) {
                long schedule = nextFlight.getScheduleDateTime();

                // Four parts joined by hyphens: flight id, the app's airport code, the flight's
                // airport code and the yyyyMMdd day.
                String id = String.format("%s-%s-%s-%s", nextFlight.getFlightId(), AppConstants.AIRPORT_CODE, nextFlight.getAirportCode(), formatDate(schedule));
                builder.appendQueryParameter("flightLegId", id);
            }
        }

        Uri uri = builder.build();

        String uriString = uri.toString();
        try {
            // Undoes the percent-encoding that Uri.Builder applied to the query values. If
            // decoding throws, the encoded string is used unchanged.
            uriString = URLDecoder.decode(uriString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        // The decoded string is parsed again into a Uri and handed to whichever app handles
        // ACTION_VIEW for it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriString)));

        FlurryLogger.log(FlurryLogger.EARLYBIRD_OPENED_SITE);
    }

    private static String formatDate(long time) {
        return DATE_FORMAT.format(new Date(time));
    }
}
