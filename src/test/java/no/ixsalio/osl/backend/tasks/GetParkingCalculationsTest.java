/*
 * Checks that GetParkingCalculations sends the parking period in Oslo local time with the offset
 * in force on each date. The calculate helper runs the task with a listener that collects each
 * single answer and the final list. It waits up to 20 seconds for the list and returns the second
 * single answer. The tests compare the period strings, the place and the sum across a summer
 * afternoon and across the night summer time ends.
 */
package no.ixsalio.osl.backend.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import no.ixsalio.osl.Screens;
import no.ixsalio.osl.backend.entity.ParkingCalculator;
import no.ixsalio.osl.backend.interfaces.AbstractUpdateListener;

@RunWith(RobolectricTestRunner.class)
public class GetParkingCalculationsTest {

	/** The calculator's answer for P1 over the period, with the period as the service read it. */
	private static ParkingCalculator calculate(Calendar from, Calendar to) {
		// Each single answer, in the order updateData receives them.
		List<ParkingCalculator> answers = new ArrayList<>();
		// Each final list passed to updateListData; the wait ends as soon as one has arrived.
		List<List<ParkingCalculator>> kept = new ArrayList<>();
		new GetParkingCalculations(new AbstractUpdateListener<ParkingCalculator>(RuntimeEnvironment.getApplication(), null) {
			@Override
			public void updateData(ParkingCalculator answer) {
				answers.add(answer);
			}

			@Override
			public void updateListData(List<ParkingCalculator> all) {
				kept.add(all);
			}
		}, from.getTime(), to.getTime()).executeTask(Screens.server().url() + "/arsys/services/ARService?server=epn17&webService=OB:KA:Kalkulator");
		assertTrue(Screens.idleUntil(() -> !kept.isEmpty(), 20000));
		// the final list holds each calculation once, as they came
		assertEquals(answers.size(), kept.get(0).size());
		// The second answer is the one checked; the summer assertion shows it is for place 1.
		return answers.get(1);
	}

	private static Calendar oslo(int year, int month, int day, int hour) {
		Calendar time = Calendar.getInstance(TimeZone.getTimeZone("Europe/Oslo"));
		// Clearing zeroes the minutes, seconds and milliseconds; otherwise the current time's
		// seconds would leak into the period sent.
		time.clear();
		// The month here is a zero-based Calendar constant such as Calendar.JULY.
		time.set(year, month, day, hour, 0);
		return time;
	}

	@Test
	public void periodIsSentInOsloTimeWithThatDatesOffset() {
		ParkingCalculator summer = calculate(oslo(2030, Calendar.JULY, 1, 12), oslo(2030, Calendar.JULY, 1, 15));
		// In July Oslo is UTC+2, so both ends carry +02:00; the three hours come to 135.
		assertEquals("2030-07-01T12:00:00.000+02:00 2030-07-01T15:00:00.000+02:00 1", summer.getFromTime() + " " + summer.getToTime() + " " + summer.getPlace());
		assertEquals("135", summer.getSumPrice());

		// across the change to winter time the night has an hour more: 25 hours started
		ParkingCalculator autumn = calculate(oslo(2030, Calendar.OCTOBER, 26, 12), oslo(2030, Calendar.OCTOBER, 27, 12));
		// The start keeps +02:00 while the end, after the change, carries +01:00.
		assertEquals("2030-10-26T12:00:00.000+02:00 2030-10-27T12:00:00.000+01:00", autumn.getFromTime() + " " + autumn.getToTime());
		assertEquals("365", autumn.getSumPrice());
	}
}
