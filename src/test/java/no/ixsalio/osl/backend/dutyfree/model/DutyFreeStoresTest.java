/*
 * Checks the direction, name and type strings that DutyFreeStores gives for each known store code,
 * using the application context for resources.
 */
package no.ixsalio.osl.backend.dutyfree.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DutyFreeStoresTest {

	@Test
	public void eachStoreHasItsDirectionNameAndType() {
		Context context = RuntimeEnvironment.getApplication();
		// Each row is a store code followed by its expected direction, name and type.
		String[][] stores = {
				{"5110", "Departure", "Duty Free", "(international)"},
				{"5111", "Arrival", "Duty Free", "(international)"},
				{"5112", "Departure", "Travel Shop", "(domestic)"},
				{"5113", "Departure", "Travel Fashion", "(international)"}};
		for (String[] store : stores) {
			assertEquals(store[1], DutyFreeStores.getDirection(context, store[0]));
			assertEquals(store[2], DutyFreeStores.getName(context, store[0]));
			assertEquals(store[3], DutyFreeStores.getType(context, store[0]));
		}
		// An unknown code gives null for all three strings rather than a default.
		assertNull(DutyFreeStores.getDirection(context, "5114"));
		assertNull(DutyFreeStores.getName(context, "5114"));
		assertNull(DutyFreeStores.getType(context, "5114"));
	}
}
