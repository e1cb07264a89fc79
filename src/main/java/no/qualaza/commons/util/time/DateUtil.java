/*
 * Static helpers for date arithmetic: a closed-interval check on instants, lists of consecutive
 * days or months running forward or backward from a date, month start and end timestamps, and week
 * numbers grouped by week-based year for a span of months. The methods are independent and keep no
 * state.
 */
package no.qualaza.commons.util.time;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.TemporalField;
import java.time.temporal.WeekFields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import no.qualaza.commons.util.Require;

public final class DateUtil {

    private DateUtil() {
    }

    public static boolean includes(Instant intervalStart, Instant intervalEnd, Instant includedPoint) {
        if (intervalStart.isAfter(intervalEnd)) {
            throw new IllegalArgumentException("Invalid interval - starts after end");
        }

        // Both ends are inclusive: a point equal to intervalStart or intervalEnd counts as
        // included, and a zero-length interval is allowed.
        return !(includedPoint.isBefore(intervalStart) || includedPoint.isAfter(intervalEnd));
    }

    public static List<LocalDate> createInterval(LocalDate date, int days) {
        return createInterval(date, days, false);
    }

    /**
     * With add false the list starts at date and runs forward, so the 10th with 3 days gives the
     * 10th, 11th and 12th; with add true it ends at date, inserting earlier days at the front to
     * stay ascending, giving the 8th, 9th and 10th.
     */
    public static List<LocalDate> createInterval(LocalDate date, int days, boolean add) {
        Require.greaterThan(0, days);

        final List<LocalDate> interval = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            if (add) {
                interval.add(0, date.minusDays(i));
            } else {
                interval.add(date.plusDays(i));
            }
        }

        return interval;
    }

    public static List<YearMonth> createInterval(YearMonth date, int months) {
        return createInterval(date, months, false);
    }

    /**
     * Same ordering as the day version, applied to months: March with 3 and add true gives
     * January, February, March.
     */
    public static List<YearMonth> createInterval(YearMonth date, int months, boolean add) {
        Require.greaterThan(0, months);

        final List<YearMonth> interval = new ArrayList<>();
        for (int i = 0; i < months; i++) {
            if (add) {
                interval.add(0, date.minusMonths(i));
            } else {
                interval.add(date.plusMonths(i));
            }
        }

        return interval;
    }


    @Deprecated
    public static List<YearMonth> getLastMonths(YearMonth now, int numberOfMonthsAgoIncludingCurrent, boolean includeCurrentMonth) {
        return getLastMonths(now.getYear(), now.getMonthValue(), numberOfMonthsAgoIncludingCurrent, includeCurrentMonth);
    }

    @Deprecated
    public static List<YearMonth> getLastMonths(int year, int month, int numberOfMonthsAgoIncludingCurrent, boolean includeCurrentMonth) {
        List<YearMonth> ranges = new ArrayList<>();

        YearMonth now = YearMonth.of(year, month);
        // The current month counts toward the total when added here; the loop then fills earlier
        // months until the size is reached, so 2024-03 with 3 and true yields 2024-01 to 2024-03,
        // and with false 2023-12 to 2024-02. A count of zero still returns the current month when
        // it is included.
        if (includeCurrentMonth) {
            ranges.add(now);
        }

        YearMonth ago = now.minusMonths(1);
        while (ranges.size() < numberOfMonthsAgoIncludingCurrent) {
            ranges.add(ago);
            ago = ago.minusMonths(1);
        }
        // Months were collected newest first, so reversing puts them in ascending order.
        Collections.reverse(ranges);

        return ranges;
    }

    public static LocalDateTime getStartOfMonth(YearMonth yearMonth) {
        return yearMonth.atDay(1).atStartOfDay();
    }

    public static LocalDateTime getStartOfMonth(int year, int month) {
        return getStartOfMonth(YearMonth.of(year, month));
    }

    public static LocalDateTime getEndOfMonth(YearMonth yearMonth) {
        // Start of the next month minus one second, so February 2024 ends at 2024-02-29T23:59:59
        // with zero nanoseconds.
        return yearMonth.atDay(1).atStartOfDay().plusMonths(1).minus(1, ChronoUnit.SECONDS);
    }

    public static LocalDateTime getEndOfMonth(int year, int month) {
        return getEndOfMonth(YearMonth.of(year, month));
    }

    public static Map<Integer, SortedSet<Integer>> getWeekNumbers(int year, Set<Integer> months) {
        // Only the smallest and largest months matter; months between them are covered even if
        // absent from the set, and an empty set makes Collections.min throw
        // NoSuchElementException.
        LocalDate startOfYear = LocalDate.of(year, Collections.min(months), 1);
        LocalDate endOfYear = LocalDate.of(year, Collections.max(months), 1).with(TemporalAdjusters.lastDayOfMonth());

        TemporalField weekOfWeekBasedYear = WeekFields.of(Locale.forLanguageTag("no-NO")).weekOfWeekBasedYear();

        int weekOfFirstDayOfYear = startOfYear.get(weekOfWeekBasedYear);
        int weekOfLastDayOfYear = endOfYear.get(weekOfWeekBasedYear);

        Map<Integer, SortedSet<Integer>> weekYearMap = new TreeMap<>();

        // A first day still in week 52 or 53 of the previous week-based year is recorded under
        // year - 1, and this year's range then starts at week 1.
        if (weekOfFirstDayOfYear == 52 || weekOfFirstDayOfYear == 53) {
            SortedSet<Integer> weeks = new TreeSet<>();
            weeks.add(weekOfFirstDayOfYear);
            weekYearMap.put(year - 1, weeks);
            weekOfFirstDayOfYear = 1;
        }

        // Likewise a last day already in week 1 of the next week-based year goes under year + 1,
        // and this year's last week is taken from the date one week earlier.
        if (weekOfLastDayOfYear == 1) {
            SortedSet<Integer> weeks = new TreeSet<>();
            weeks.add(1);
            weekYearMap.put(year + 1, weeks);
            weekOfLastDayOfYear = endOfYear.minusWeeks(1).get(weekOfWeekBasedYear);
        }

        SortedSet<Integer> weeks = new TreeSet<>();
        for (int i = weekOfFirstDayOfYear; i <= weekOfLastDayOfYear; i++) {
            weeks.add(i);
        }

        weekYearMap.put(year, weeks);
        return weekYearMap;
    }

}
