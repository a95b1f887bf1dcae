/*
 * Checks the static predicates of Validation with samples on each side of their limits. The
 * booking number and email checks accept an empty string.
 */
package com.ixrerex.m2planehybrid.core.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

    @Test
    public void bookingNumberIsSixLettersOrDigitsOrLeftBlankForTheEmptyCheck() {
        // Exactly six letters or digits pass; five or seven characters, or a hyphen, fail.
        assertTrue(Validation.isValidPnr("ABC123"));
        // Empty passes, so a blank field has to be caught by a separate check.
        assertTrue(Validation.isValidPnr(""));
        assertFalse(Validation.isValidPnr("ABC12"));
        assertFalse(Validation.isValidPnr("ABC1234"));
        assertFalse(Validation.isValidPnr("ABC-12"));
    }

    @Test
    public void emailIsAnAddressOrLeftBlankForTheEmptyCheck() {
        assertTrue(Validation.isValidEmail("john.smith@example.com"));
        assertTrue(Validation.isValidEmail(""));
        assertFalse(Validation.isValidEmail("john.smith"));
        // A space inside the address makes it fail.
        assertFalse(Validation.isValidEmail("john smith@example.com"));
    }

    @Test
    public void mobileIsAnOptionalPlusThenSevenToFifteenDigits() {
        // Twelve digits with no plus pass, six digits are too few, and a hyphen is refused.
        assertTrue(Validation.isValidMobile("630000000000"));
        assertTrue(Validation.isValidMobile("+60123456789"));
        assertFalse(Validation.isValidMobile("123456"));
        assertFalse(Validation.isValidMobile("0123-456789"));
    }

    @Test
    public void flightNumberIsOneToFourDigits() {
        // Digits only, one to four of them; a carrier prefix or a fifth digit fails.
        assertTrue(Validation.isFlightNumber("880"));
        assertFalse(Validation.isFlightNumber("AK880"));
        assertFalse(Validation.isFlightNumber("12345"));
    }
}
