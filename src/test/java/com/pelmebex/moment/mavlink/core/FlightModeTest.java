package com.pelmebex.moment.mavlink.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlightModeTest {

    @Test
    public void getModeByNumberForRotorcraftElseUnknown() {
        assertEquals(FlightMode.ROTOR_LAND, FlightMode.getMode(9, 2));
        assertEquals("Land", FlightMode.getMode(9, 2).getName());
        assertEquals(FlightMode.GUANGLIU_LOITER, FlightMode.getMode(22, 13));
        assertEquals(FlightMode.UNKNOWN, FlightMode.getMode(99, 2));
        assertEquals(FlightMode.UNKNOWN, FlightMode.getMode(9, 1));
        assertEquals("Unknown", FlightMode.UNKNOWN.getName());
    }
}
