/*
 * Computes Gregorian Easter Sunday for a year and derives the related holy days from it. get keeps
 * one immutable Easter per year in a shared concurrent map, building it on first request;
 * calculateEaster is also public and is called directly by other code, bypassing both the cache
 * and the year check.
 */
package no.qualaza.commons.util.time;

import java.time.DayOfWeek;
import java.time.LocalDate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Easter {

    private static final int ALGORITHM_VALIDITY_YEAR_THRESHOLD = 1582;

    private static Map <Integer, Easter> easters = new ConcurrentHashMap<>();

    private final LocalDate easterDay;
    private final LocalDate secondEasterDay;
    private final LocalDate palmSunday;
    private final LocalDate maundyThursday;
    private final LocalDate goodFriday;

    public static Easter get(int year) {
        // The second containsKey inside the class lock stops two threads that both missed from
        // building and storing separate instances for the same year.
        if (!easters.containsKey(year)) {
            synchronized (Easter.class) {
                if (!easters.containsKey(year)) {
                    easters.put(year, new Easter(year));
                }
            }
        }
        return easters.get(year);
    }

    private Easter(int year) {
        if (year <= ALGORITHM_VALIDITY_YEAR_THRESHOLD) {
            throw new IllegalArgumentException("Algorithm invalid before April 1583");
        }

        easterDay = calculateEaster(year);
        secondEasterDay = easterDay.plusDays(1);
        palmSunday = easterDay.minusWeeks(1);
        // LocalDate.with(DayOfWeek) stays within the Monday-based week, so from a Sunday it moves
        // back to that week's Thursday and Friday, three and two days earlier.
        maundyThursday = easterDay.with(DayOfWeek.THURSDAY);
        goodFriday = easterDay.with(DayOfWeek.FRIDAY);
    }

    public LocalDate getGoodFriday() {
        return goodFriday;
    }

    public LocalDate getMaundyThursday() {
        return maundyThursday;
    }

    public LocalDate getEasterDay() {
        return easterDay;
    }

    public LocalDate getPalmSunday() {
        return palmSunday;
    }

    public LocalDate getSecondEasterDay() {
        return secondEasterDay;
    }

    /**
     * Computes the date of Easter Sunday in the Gregorian calendar.
     */
    public static LocalDate calculateEaster(int year) {
        final int centuryStart = year / 100;
        final int mod19 = year % 19;

        // The 202 keeps the value positive across all 19 remainders for years from 1500 on, so the
        // later % 30 gives an epact from 0 to 29.
        int shiftedEpact = (centuryStart - 15) / 2 + 202 - mod19 * 11;

        /* Century specific corrections of the epact */
        switch (centuryStart) {
            case 21:
            case 24:
            case 25:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 34:
            case 35:
            case 38:
                shiftedEpact--;
                break;
            case 33:
            case 36:
            case 37:
            case 39:
            case 40:
                shiftedEpact -= 2;
                break;
            default:
                break;
        }

        final int epact = shiftedEpact % 30;

        /* Paschal full moon, counted as a day in March */
        int paschalFullMoon = epact + 21;
        // Full moon days count from March 1, so an epact of 29 gives day 49 instead of 50, and an
        // epact of 28 with mod19 above 10 gives 48 instead of 49.
        if (epact == 29) {
            paschalFullMoon = epact + 20;
        }
        if (epact == 28 && mod19 > 10) {
            paschalFullMoon--;
        }

        final int weekdayOffset = (paschalFullMoon - 19) % 7;

        int month = 4;

        int sundayCorrection = (40 - centuryStart) % 4;
        // Remainders 0, 1, 2 and 3 become corrections 0, 1, 3 and 5, since 3 is raised twice and 2
        // once.
        if (sundayCorrection == 3) {
            sundayCorrection++;
        }
        if (sundayCorrection > 1) {
            sundayCorrection++;
        }

        // Trace for 2025: century 20, mod19 11, epact 23, full moon March 44, weekdayOffset 4,
        // correction 0 and (25 + 6) % 7 = 3, so the sum below is 44 + (13 % 7 + 1) = 51; the + 1
        // puts the Sunday one to seven days after the full moon.
        final int yearOfCentury = year % 100;

        /* Finds the next Sunday after the paschal full moon */
        int answer = paschalFullMoon
                + ((20 - weekdayOffset - sundayCorrection - (yearOfCentury + yearOfCentury / 4) % 7) % 7 + 1);

        // Days past 31 of March spill into April: 2025's 51 becomes April 20, while 2024's trace
        // gives 31 and stays March 31.
        if (answer > 31) {
            answer -= 31;
        } else {
            month = 3;
        }
        return LocalDate.of(year, month, answer);
    }
}
