/*
 * Tests the calendar helpers: Easter and the days set from it, the Norwegian business calendar,
 * and DateUtil's date ranges, interval lists and ISO week numbers. BusinessCalendar builds on
 * Easter for its movable holidays, so wrong Easter dates would also show up in the business day
 * counts.
 */
package no.qualaza.commons.util.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.SortedSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @Test
    public void easterAndItsHolidays() {
        // Easter Day 2024 falls on 31 March; the other days lie 2, 3 and 7 days before it and 1
        // day after.
        Easter easter = Easter.get(2024);
        assertEquals(LocalDate.of(2024, 3, 31), easter.getEasterDay());
        assertEquals(LocalDate.of(2024, 3, 29), easter.getGoodFriday());
        assertEquals(LocalDate.of(2024, 3, 28), easter.getMaundyThursday());
        assertEquals(LocalDate.of(2024, 3, 24), easter.getPalmSunday());
        assertEquals(LocalDate.of(2024, 4, 1), easter.getSecondEasterDay());
        assertEquals(LocalDate.of(2025, 4, 20), Easter.calculateEaster(2025));
    }

    @Test
    public void norwegianBusinessDays() {
        BusinessCalendar calendar = new BusinessCalendar();
        assertTrue(calendar.isBusinessDay(LocalDate.of(2025, 5, 16)));
        assertFalse(calendar.isBusinessDay(LocalDate.of(2025, 5, 17)));   // constitution day
        assertFalse(calendar.isBusinessDay(LocalDate.of(2025, 5, 29)));   // ascension
        assertFalse(calendar.isBusinessDay(LocalDate.of(2025, 6, 9)));    // whit monday
        assertFalse(calendar.isBusinessDay(LocalDate.of(2025, 6, 7)));    // saturday
        // 2025 has 365 days; 104 weekend days and 9 weekday holidays make 113 non-business days,
        // leaving 252 business days.
        assertEquals(113, calendar.getNumberOfNonBusinessDays(2025));     // 104 weekend days, 9 holidays on weekdays
        assertEquals(252, calendar.getNumberOfBusinessDays(2025));
    }

    @Test
    public void dateHelpers() {
        Instant start = Instant.parse("2025-01-01T00:00:00Z");
        Instant end = Instant.parse("2025-01-02T00:00:00Z");
        // The end of the range counts as inside, and one second later does not; an end before the
        // start is refused.
        assertTrue(DateUtil.includes(start, end, end));
        assertFalse(DateUtil.includes(start, end, end.plusSeconds(1)));
        assertThrows(IllegalArgumentException.class, () -> DateUtil.includes(end, start, start));

        LocalDate day = LocalDate.of(2025, 3, 10);
        // With true, the three days end at the given day and are listed oldest first.
        assertEquals(Arrays.asList(LocalDate.of(2025, 3, 8), LocalDate.of(2025, 3, 9), day),
                DateUtil.createInterval(day, 3, true));
        // Month intervals count forward and carry over into the next year.
        assertEquals(Arrays.asList(YearMonth.of(2025, 12), YearMonth.of(2026, 1)),
                DateUtil.createInterval(YearMonth.of(2025, 12), 2));
        // 2024 is a leap year, so February ends on the 29th.
        assertEquals(LocalDate.of(2024, 2, 29), DateUtil.getEndOfMonth(2024, 2).toLocalDate());

        // March 2025 runs from Saturday 1 March (ISO week 9) to Monday 31 March (week 14). Weeks
        // are grouped under their week-based year.
        Map<Integer, SortedSet<Integer>> weeks = DateUtil.getWeekNumbers(2025, Collections.singleton(3));
        assertEquals(Integer.valueOf(9), weeks.get(2025).first());
        assertEquals(Integer.valueOf(14), weeks.get(2025).last());
        // Norwegian weeks are ISO weeks: 1 January 2027 is a Friday in week 53 of 2026.
        assertEquals("{2026=[53], 2027=[1, 2, 3, 4]}", DateUtil.getWeekNumbers(2027, Collections.singleton(1)).toString());
    }
}
