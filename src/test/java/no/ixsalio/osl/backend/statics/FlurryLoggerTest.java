/*
 * Checks how FlurryLogger.log turns its varargs into an event name and a parameter map. Logging
 * from FlurryAgent is turned on and each event's log line is collected through Robolectric's
 * ShadowLog. The expected lines show the rules: parameters go as key, value pairs, a trailing key
 * without a value is dropped, a repeated key keeps its last value and a null value is kept.
 */
package no.ixsalio.osl.backend.statics;

import static org.junit.Assert.assertEquals;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlurryLoggerTest {

	/** The events that the analytics stand-in wrote to the log, with their parameters. */
	private static List<String> events() {
		List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) events.add(item.msg);
		return events;
	}

	@Test
	public void parametersAreTakenInPairs() {
		// Without this, no events would reach the log; the finally block turns it off again so
		// other tests do not log.
		FlurryAgent.setLogEnabled(true);
		try {
			FlurryLogger.log(FlurryLogger.PARKING_POSITION_SET, FlurryLogger.P_TYPE, FlurryLogger.V_GPS);
			// The trailing P_TYPE has no value and is left out of the map.
			FlurryLogger.log(FlurryLogger.DUTY_FREE_SEARCH, FlurryLogger.P_SEARCH_TERM, "gin", FlurryLogger.P_TYPE);
			// A lone key makes no pair, so the line has no braces at all.
			FlurryLogger.log(FlurryLogger.BUS_STATION_SEARCH, FlurryLogger.P_SEARCH_TERM);
			// SHOP_ID appears twice; the second value, 13, replaces 12.
			FlurryLogger.log(FlurryLogger.SHOP_DETAILS_SCREEN_OPENED, FlurryLogger.P_SHOP_ID, 12, FlurryLogger.P_SHOP_ID, 13);
			// A null value is still a complete pair and is written as "null".
			FlurryLogger.log(FlurryLogger.PARKING_CALCULATOR_USED, FlurryLogger.P_TYPE, null);
		} finally {
			FlurryAgent.setLogEnabled(false);
		}
		List<String> expected = new ArrayList<>();
		expected.add("event PARKING_POSITION_SET {TYPE=GPS}");
		expected.add("event DUTY_FREE_SEARCH {SEARCH_TERM=gin}");
		expected.add("event BUS_STATION_SEARCH");
		expected.add("event SHOP_DETAILS_SCREEN_OPENED {SHOP_ID=13}");
		expected.add("event PARKING_CALCULATOR_USED {TYPE=null}");
		assertEquals(expected, events());
	}
}
