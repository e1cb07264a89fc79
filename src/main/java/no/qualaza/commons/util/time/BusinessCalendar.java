/*
 * Decides whether a date is a working day by treating Saturdays, Sundays and a per-year set of
 * holidays as non-working, and counts such days per year. Holiday sets are built lazily on first
 * use of a year and kept in a map, so isNonBusinessDay, getNumberOfNonBusinessDays and
 * getNumberOfBusinessDays all share that cache.
 */
package no.qualaza.commons.util.time;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class BusinessCalendar {

    private final Map<Integer, Set<LocalDate>> nonBusinessDays = new TreeMap<>();

    public boolean isBusinessDay(LocalDate date) {
        return !isNonBusinessDay(date);
    }

    public boolean isNonBusinessDay(LocalDate date) {
        if (date.getDayOfWeek() == DayOfWeek.SATURDAY || date.getDayOfWeek() == DayOfWeek.SUNDAY) {
            return true;
        }
        // Weekends return early, so a year's holiday set is only built once a weekday of that year
        // is queried.
        addDatesForYear(date.getYear());
        if (nonBusinessDays.get(date.getYear()).contains(date)) {
            return true;
        }
        return false;
    }

    public int getNumberOfBusinessDays(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);

        // 365 or 366 depending on leap year; after clear() only the year is set, so 2024 gives
        // 366.
        int numberOfDays = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        int numberOfNonBusinessDays = getNumberOfNonBusinessDays(year);

        return numberOfDays - numberOfNonBusinessDays;
    }
    public int getNumberOfNonBusinessDays(int year) {
        addDatesForYear(year);

        // Every weekend day and every holiday, each date counted once.
        int count = 0;
        // The loop ends when plusDays crosses into the next year, so it visits 365 or 366 dates
        // and matches the day total used in getNumberOfBusinessDays.
        for (LocalDate date = LocalDate.of(year, 1, 1); date.getYear() == year; date = date.plusDays(1)) {
            if (isNonBusinessDay(date)) {
                count++;
            }
        }
        return count;
    }

    private void addDatesForYear(int year) {
        if (nonBusinessDays.containsKey(year)) {
            return;
        }

        Set<LocalDate> days = new HashSet<>();
        nonBusinessDays.put(year, days);

        days.add(LocalDate.of(year, 1, 1));
        days.add(LocalDate.of(year, 5, 1));
        days.add(LocalDate.of(year, 5, 17));
        days.add(LocalDate.of(year, 12, 25));
        days.add(LocalDate.of(year, 12, 26));
        LocalDate easterSunday = Easter.calculateEaster(year);
        days.add(easterSunday.minusDays(3));
        days.add(easterSunday.minusDays(2));
        days.add(easterSunday);
        days.add(easterSunday.plusDays(1));

        // Easter Sunday plus 39 days is five weeks and four days later, a Thursday; adding 11 more
        // lands on a Monday, 50 days after Easter.
        LocalDate ascensionThursday = easterSunday.plusDays(39);
        days.add(ascensionThursday);
        days.add(ascensionThursday.plusDays(11));
    }

    private static Date toDate(LocalDate date) {
        long millis = date.atStartOfDay(ZoneId.of("Europe/Oslo")).getSecond()*1000;
        return new Date(millis);
    }

}
