package no.ixsalio.osl.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import no.ixsalio.osl.backend.entity.FlightItem;
import no.ixsalio.osl.backend.statics.DataHolder;

public class AppUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * The name shown for the flight's airport, read from the names in DataHolder. A flight with via
	 * airports is named by them, joined with ", ", as AirportNamesFetcher falls back to the via
	 * airports' codes. Gives "" when any name is still unknown, so the caller fetches the names.
	 */
	public static String getAirportName(FlightItem flight) {
		DataHolder dataHolder = DataHolder.getInstance();
		if (!flight.hasViaAirport()) {
			return dataHolder.getAirportsName(flight.getAirportCode());
		}

		StringBuilder names = new StringBuilder();
		for (String code : flight.getViaAirportCodes()) {
			String name = dataHolder.getAirportsName(code);
			if (name.length() == 0) {
				return "";
			}
			if (names.length() > 0) {
				names.append(", ");
			}
			names.append(name);
		}
		return names.toString();
	}

	/**
	 * Turns the status codes the feed gives into the texts that DataHolder keeps: the flight status
	 * name from the flight status code, and the gate and belt statuses from their codes. An unknown
	 * code leaves an empty text.
	 */
	public static void fillStatusesForFlight(FlightItem flight) {
		DataHolder dataHolder = DataHolder.getInstance();
		flight.setStatusName(dataHolder.getFlightsStatus(flight.getStatus().code));
		if (flight.hasGateStatus()) {
			flight.setGateStatus(dataHolder.getGateStatus(flight.getGateStatus()));
		}
		if (flight.hasBeltStatus()) {
			flight.setBeltStatus(dataHolder.getBeltStatus(flight.getBeltStatus()));
		}
	}

	/**
	 * Styles the text between the first two tokens and removes the tokens: "a ##b## c" with "##"
	 * gives "a b c" with the span on "b". Text without two tokens is returned as it is.
	 */
	public static CharSequence setSpanBetweenTokens(CharSequence text, String token, CharacterStyle style) {
		String plain = text.toString();
		int first = plain.indexOf(token);
		if (first < 0) {
			return text;
		}
		int second = plain.indexOf(token, first + token.length());
		if (second < 0) {
			return text;
		}

		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		builder.delete(second, second + token.length());
		builder.delete(first, first + token.length());
		builder.setSpan(style, first, second - token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}
}
