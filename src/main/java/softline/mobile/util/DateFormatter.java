/*
 * Formats dates for Russian display. Fixed month names come from a local array, and range text
 * uses Russian DateFormatSymbols. Day boundaries and range parts are computed in the Europe/Moscow
 * zone. endOfMonth reuses one shared static calendar, so each call overwrites the state left by
 * the previous one; the other methods build their own calendar or formatter on every call.
 */
package softline.mobile.util;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

    /**
     * Indexed directly by Calendar.MONTH, which runs from 0 for January to 11 for December.
     */
    protected static final String[] MONTH_NAMES_RU = {
            "январь",
            "февраль",
            "март",
            "апрель",
            "май",
            "июнь",
            "июль",
            "август",
            "сентябрь",
            "октябрь",
            "ноябрь",
            "декабрь"
    };
    public static final Locale RUSSIAN_LOCALE;

    static {

        RUSSIAN_LOCALE = new Locale("ru");
    }

    /**
     * Used by endOfMonth alone, which resets its time on each call before reading it.
     */
    protected static final Calendar MOSCOW_CALENDAR = newMoscowCalendar();

    public static Calendar newMoscowCalendar() {

        return new GregorianCalendar(TimeZone.getTimeZone("Europe/Moscow"));
    }

    public static long endOfMonth(long startDate) {

        MOSCOW_CALENDAR.setTimeInMillis(startDate);
        // getActualMaximum follows the month being held, e.g. 30 for April or 29 for a leap-year
        // February; the time is then pushed to 23:59:59.999 Moscow time.
        MOSCOW_CALENDAR.set(Calendar.DAY_OF_MONTH, MOSCOW_CALENDAR.getActualMaximum(Calendar.DAY_OF_MONTH));
        setEndOfDay(MOSCOW_CALENDAR);

        return MOSCOW_CALENDAR.getTime().getTime();
    }

    private static void setEndOfDay(Calendar calendar) {

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }

    public static String monthName(long date) {

        // This calendar uses the device's default time zone, so near a month boundary the month
        // can differ from the Moscow month used by the other methods.
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(date);

        return MONTH_NAMES_RU[calendar.get(Calendar.MONTH)];
    }

    public static String formatDateTime(long date) {

        // DateFormat.format takes the boxed long as epoch milliseconds and formats it in the
        // default time zone, not in Moscow time.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", RUSSIAN_LOCALE).format(date);
    }

    protected static Calendar toCalendar(long time) {

        Calendar calendar = newMoscowCalendar();
        calendar.setTimeInMillis(time);

        return calendar;
    }

    // возвращает диапазон вида: день недели, число месяц[ год], ЧЧ:ММ - [день недели, число месяц[ год], ]ЧЧ:ММ
    public static String formatDateRange(long startDate, long endDate) {

        StringBuilder str = new StringBuilder();

        DateFormatSymbols symbols = new DateFormatSymbols(RUSSIAN_LOCALE);
        // The short weekday array has an empty slot 0, so Calendar.DAY_OF_WEEK values 1 to 7 index
        // it directly.
        String[] weekdays = symbols.getShortWeekdays();
        String[] months = symbols.getMonths();

        Calendar start = toCalendar(startDate);
        int startMonth = start.get(Calendar.MONTH);
        int startYear = start.get(Calendar.YEAR);
        int startDay = start.get(Calendar.DAY_OF_MONTH);

        Calendar end = toCalendar(endDate);
        int endMonth = end.get(Calendar.MONTH);
        int endYear = end.get(Calendar.YEAR);
        int endDay = end.get(Calendar.DATE);

        str.append(weekdays[start.get(Calendar.DAY_OF_WEEK)].toUpperCase(RUSSIAN_LOCALE))
                .append(", ")
                .append(startDay)
                .append(" ")
                .append(months[startMonth]);

        // The year is written on both sides only when the years differ; a range within one year
        // omits it entirely.
        if(startYear != endYear) {
            str.append(" ")
                .append(startYear);
        }

        str.append(", ")
                .append(String.format("%02d:%02d", start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE)))
                .append(" - ");

        // When start and end fall on the same Moscow calendar day, only the end time follows the
        // dash, e.g. "…, 10:00 - 12:30".
        if(startYear != endYear
                || endMonth != startMonth
                || endDay != startDay) {

            str.append(weekdays[end.get(Calendar.DAY_OF_WEEK)].toUpperCase(RUSSIAN_LOCALE))
                    .append(", ")
                    .append(endDay)
                    .append(" ")
                    .append(months[endMonth]);

            if (startYear != endYear) {
                str.append(" ")
                        .append(endYear);
            }

            str.append(", ");
        }

        str.append(String.format("%02d:%02d", end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE)));

        return str.toString();
    }
}
