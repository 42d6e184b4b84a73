/*
 * Tests kpObject's banding without Android: getGValue maps a Kp value to a level and also sets the
 * status and notify flag read after it, and getColors picks a colour by level.
 */
package com.torvora.lite;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class kpObjectTest
{
	@Test
	public void eachBandGivesItsLevelAndWhetherToNotify()
	{
		kpObject ko = new kpObject(new Date(), 0, 0, 0);
		Object[][] bands = {
				{ 3.99, kpObject.STATE_QUIET, false },
				{ 4.0, kpObject.STATE_WARNING, false },
				{ 5.0, kpObject.STATE_MINOR, true },
				{ 6.0, kpObject.STATE_MODERATE, true },
				{ 7.0, kpObject.STATE_STRONG, true },
				{ 8.0, kpObject.STATE_SEVERE, true },
				{ 9.0, kpObject.STATE_EXTREME, true } };
		for (Object[] band : bands)
		{
			// getGValue must run before the two getters because it sets what they return; the 3.99
			// and 4.0 rows pin the lower edge of WARNING.
			assertEquals(band[1], ko.getGValue((Double) band[0]));
			assertEquals(band[1], ko.getCurrentStatus());
			assertEquals(band[2], ko.isNotificationNeeded());
		}
	}

	@Test
	public void noDataKeepsTheStatusAndFlagOfTheCallBefore()
	{
		// The assertions require NO_DATA from getUSAFKp while status and flag stay MINOR and true,
		// the values 5.0 gives in the table above.
		kpObject ko = new kpObject(new Date(), 1, 5, -1);
		assertEquals(kpObject.NO_DATA, ko.getUSAFKp());
		assertEquals(kpObject.STATE_MINOR, ko.getCurrentStatus());
		assertEquals(true, ko.isNotificationNeeded());
	}

	@Test
	public void coloursGoByPrefix()
	{
		assertEquals("#F6EB14", kpObject.getColors(kpObject.STATE_MINOR));
		assertEquals("#C80000", kpObject.getColors(kpObject.STATE_EXTREME));
		// NO_DATA falls back to white.
		assertEquals("#FFFFFF", kpObject.getColors(kpObject.NO_DATA));
	}
}
