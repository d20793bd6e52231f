/*
 * Checks which house numbers a HouseNumber holds: a range holds inclusive bounds given in either
 * order, with numbers of its own parity scheme only, or of both for a mixed one, and no lettered
 * suffix.
 */
package com.velvorix.RDFViewerGeocoder;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HouseNumberTest
{
  @Test
  void rangeHoldsNumbersOfItsSchemeBetweenItsBoundsInEitherOrder()
  {
    HouseNumber even = new HouseNumber("2", "20", "E", "N", "L");
    assertTrue(even.containsHouseNumber("2"));
    assertTrue(even.containsHouseNumber("20"));
    assertFalse(even.containsHouseNumber("11"));
    assertFalse(even.containsHouseNumber("22"));

    HouseNumber odd = new HouseNumber("19", "1", "O", "N", "R");
    assertTrue(odd.containsHouseNumber("7"));
    assertFalse(odd.containsHouseNumber("8"));
    assertFalse(odd.containsHouseNumber("21"));
    assertFalse(odd.containsHouseNumber("7A"));

    HouseNumber mixed = new HouseNumber("1", "10", "M", "N", "L");
    assertTrue(mixed.containsHouseNumber("4"));
    assertTrue(mixed.containsHouseNumber("5"));
  }

  @Test
  void pointAddressHoldsOnlyItsOwnNumber()
  {
    // A point address matches its number regardless of the letter's case, but not the bare number.
    HouseNumber point = new HouseNumber("1001", "12a", "1", "L");
    assertTrue(point.containsHouseNumber("12A"));
    assertFalse(point.containsHouseNumber("12"));
  }
}
