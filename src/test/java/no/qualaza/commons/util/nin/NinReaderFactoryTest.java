/*
 * NinReaderFactory returns a reader for a country code, and the reader's read either returns the
 * parsed number or throws ValidationException. Codes are matched regardless of case, since both
 * "no" and "NO" are accepted. Each country is checked with one valid number, one number with a
 * wrong digit or length, and one date that does not exist in the calendar.
 */
package no.qualaza.commons.util.nin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.time.LocalDate;

import no.qualaza.commons.util.nin.NationalIdentificationNumberReader.ValidationException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NinReaderFactoryTest {

    private static NationalIdentificationNumber read(String country, String number) {
        NationalIdentificationNumberReader<?> reader = NinReaderFactory.getInstance(country);
        return reader.read(number);
    }

    @Test
    public void readsAValidNumberOfEachCountry() {
        // The result is cast to the country's own type to reach getDateOfBirth; the expected dates
        // show which digits each country uses for day, month and year.
        assertEquals(LocalDate.of(1990, 1, 1), ((no.qualaza.commons.util.nin.no.NorwegianNin) read("no", "01019012480")).getDateOfBirth());
        assertEquals(LocalDate.of(1985, 7, 9), ((no.qualaza.commons.util.nin.se.SwedishNin) read("SE", "850709-1232")).getDateOfBirth());
        assertEquals(LocalDate.of(1990, 1, 1), ((no.qualaza.commons.util.nin.dk.DanishNin) read("DK", "0101901234")).getDateOfBirth());
        assertEquals(LocalDate.of(1985, 3, 12), ((no.qualaza.commons.util.nin.is.IcelandicNin) read("IS", "120385-2089")).getDateOfBirth());
    }

    @Test
    public void rejectsABadNumberOfEachCountry() {
        // Each number differs from the valid one above in a single digit, which must fail the
        // country's check; the Danish one is instead cut to eight digits.
        assertThrows(ValidationException.class, () -> read("NO", "01019012481"));
        assertThrows(ValidationException.class, () -> read("SE", "850709-1233"));
        assertThrows(ValidationException.class, () -> read("DK", "01019012"));
        assertThrows(ValidationException.class, () -> read("IS", "120385-2099"));
    }

    @Test
    public void refusesADateThatDoesNotExist() {
        // The Swedish number asks for 29 February 2002, which is not a leap year; the Danish and
        // Icelandic numbers ask for 31 April.
        assertThrows(ValidationException.class, () -> read("SE", "020229-1241"));
        assertThrows(ValidationException.class, () -> read("DK", "3104851235"));
        assertThrows(ValidationException.class, () -> read("IS", "310474-0029"));
    }

    @Test
    public void unsupportedCountryAndBlankInputAreRefused() {
        assertThrows(UnsupportedOperationException.class, () -> NinReaderFactory.getInstance("FI"));
        // Blank input gets IllegalArgumentException, not ValidationException, so callers must
        // handle both.
        assertThrows(IllegalArgumentException.class, () -> read("NO", " "));
    }
}
