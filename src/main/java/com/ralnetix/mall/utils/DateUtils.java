/*
 * Static helpers for formatting, parsing, comparing and shifting Calendar values, using the
 * device's default time zone and locale unless a locale is passed. Most methods return null, false
 * or 0 for null input. The exceptions are diffMonth, diffYear, diffHour, diffMinute, diffSeconds
 * and clearHourAndMinuteAndSecondAndMillisecond, which fail on null. startOfDate and endOfDate
 * modify the Calendar they are given, while diffDay works on copies. The day-level comparisons
 * (before, after and the others called with ignoreTime) all rely on diffDay.
 */
package com.ralnetix.mall.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    public static String format(Calendar date, String formatString, Locale locale) {
        if (date != null && formatString != null) {
            SimpleDateFormat sdf;
            // A new SimpleDateFormat is made per call, because that class keeps mutable state and
            // cannot be shared between threads.
            sdf = new SimpleDateFormat(formatString, locale);
            return sdf.format(date.getTime());
        }
        return null;
    }

    public static String format(Calendar date, String formatString) {
        return format(date, formatString, Locale.getDefault());
    }

    public static Calendar parse(String strDate, String formatString, Locale locale) {
        if (StringUtils.isEmpty(strDate)) {
            return null;
        }
        Calendar date = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatString, locale);
        try {
            // Unparseable text is logged and turned into null, the same result as an empty input.
            date.setTime(dateFormat.parse(strDate));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return date;
    }

    public static Calendar parse(String strDate, String formatString) {
        return parse(strDate, formatString, Locale.getDefault());
    }

    public static Calendar startOfToday() {
        Calendar result = Calendar.getInstance();
        return startOfDate(result);
    }

    public static long startOfTodayMillis() {
        return startOfToday().getTimeInMillis();
    }

    public static Calendar endOfToday() {
        Calendar result = Calendar.getInstance();
        return endOfDate(result);
    }

    public static long endOfTodayMills() {
        return endOfToday().getTimeInMillis();
    }

    public static boolean isAm(Calendar date) {
        if (date != null) {
            int hourOfDay = date.get(Calendar.HOUR_OF_DAY);
            // isAm and isPm both return false for null, so one is not always the negation of the
            // other.
            return hourOfDay >= 0 && hourOfDay <= 11;
        }
        return false;
    }

    public static boolean isPm(Calendar date) {
        if (date != null) {
            int hourOfDay = date.get(Calendar.HOUR_OF_DAY);
            return hourOfDay >= 12 && hourOfDay <= 23;
        }
        return false;
    }

    public static Calendar startOfTomorrow() {
        Calendar result = Calendar.getInstance();
        result.add(Calendar.DATE, 1);
        return startOfDate(result);
    }

    public static long startOfTomorrowMills() {
        return startOfTomorrow().getTimeInMillis();
    }

    public static Calendar endOfTomorrow() {
        Calendar result = Calendar.getInstance();
        result.add(Calendar.DATE, 1);
        return endOfDate(result);
    }

    public static long endOfTomorrowMills() {
        return endOfTomorrow().getTimeInMillis();
    }

    public static Calendar endOfDate(Calendar date) {
        Calendar result = null;
        if (date != null) {
            // startOfDate works in place, so the caller's Calendar is itself moved to 23:59:59.999
            // and returned. Pass copyDate(date) to keep the original.
            result = startOfDate(date);
            result.set(Calendar.HOUR_OF_DAY, 23);
            result.set(Calendar.MINUTE, 59);
            result.set(Calendar.SECOND, 59);
            result.set(Calendar.MILLISECOND, 999);
        }
        return result;
    }

    public static Calendar startOfDate(Calendar date) {
        Calendar result = null;
        if (date != null) {
            // Makes no copy: the argument itself is modified and returned.
            result = date;
            clearHourAndMinuteAndSecondAndMillisecond(result);
        }
        return result;
    }

    public static void clearHourAndMinuteAndSecondAndMillisecond(Calendar date) {
        // Setting HOUR_OF_DAY to 0 gives midnight whatever the AM/PM field held.
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
    }

    public static Boolean isToday(Calendar date) {
        Calendar today = Calendar.getInstance();
        if (date != null) {
            // Compares calendar days rather than instants, so any time on the same day gives 0.
            return diffDay(date, today) == 0;
        } else {
            return false;
        }
    }

    public static Boolean isTomorrow(Calendar date) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        if (date != null) {
            return diffDay(date, tomorrow) == 0;
        } else {
            return false;
        }
    }

    public static Boolean isYesterday(Calendar date) {
        if (date != null) {
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            return diffDay(date, yesterday) == 0;
        } else {
            return false;
        }
    }

    public static boolean before(Calendar sourceDate, Calendar comparedDate, boolean ignoreTime) {
        boolean result = false;
        if (comparedDate != null && sourceDate != null) {
            if (ignoreTime) {
                // With ignoreTime only the day counts. 23:00 and 01:00 on the same day are not
                // before each other, but 23:00 yesterday is before 01:00 today.
                result = diffDay(sourceDate, comparedDate) < 0;
            } else {
                result = sourceDate.compareTo(comparedDate) < 0;
            }
        }
        return result;
    }

    public static boolean beforeOrEq(Calendar sourceDate, Calendar comparedDate, boolean ignoreTime) {
        boolean result = false;
        if (comparedDate != null && sourceDate != null) {
            if (ignoreTime) {
                result = diffDay(sourceDate, comparedDate) <= 0;
            } else {
                result = sourceDate.compareTo(comparedDate) <= 0;
            }
        }
        return result;
    }

    public static boolean after(Calendar sourceDate, Calendar comparedDate, boolean ignoreTime) {
        boolean result = false;
        if (comparedDate != null && sourceDate != null) {
            if (ignoreTime) {
                result = diffDay(sourceDate, comparedDate) > 0;
            } else {
                result = sourceDate.compareTo(comparedDate) > 0;
            }
        }
        return result;
    }

    public static boolean afterOrEq(Calendar sourceDate, Calendar comparedDate, boolean ignoreTime) {
        boolean result = false;
        if (comparedDate != null && sourceDate != null) {
            if (ignoreTime) {
                result = diffDay(sourceDate, comparedDate) >= 0;
            } else {
                result = sourceDate.compareTo(comparedDate) >= 0;
            }
        }
        return result;
    }

    public static boolean between(Calendar targetDate, Calendar originDate, Calendar destDate, boolean ignoreTime) {
        // Both bounds are inclusive because the method negates strict before and after. A null
        // bound leaves that side open. A null targetDate makes before and after return false, so
        // the result is then true.
        return !((originDate != null && before(targetDate, originDate, ignoreTime)) || (destDate != null && after(targetDate, destDate, ignoreTime)));
    }

    public static int diffDay(Calendar sourceDate, Calendar comparedDate) {
        int result = 0;
        if (sourceDate != null && comparedDate != null) {
            long originTime = sourceDate.getTimeInMillis();
            // Works on copies, so the caller's Calendars are not moved to midnight.
            Calendar origin = Calendar.getInstance();
            origin.setTimeInMillis(originTime);
            startOfDate(origin);
            int originSaving = 0;
            if (TimeZone.getDefault().inDaylightTime(origin.getTime())) {
                originSaving = TimeZone.getDefault().getDSTSavings();
            }

            long destTime = comparedDate.getTimeInMillis();
            Calendar dest = Calendar.getInstance();
            dest.setTimeInMillis(destTime);
            startOfDate(dest);
            int destSaving = 0;
            if (TimeZone.getDefault().inDaylightTime(dest.getTime())) {
                destSaving = TimeZone.getDefault().getDSTSavings();
            }

            // Adding the DST difference makes days that are 23 or 25 hours long still divide into
            // a whole day. Across a one-hour spring-forward, midnight to midnight over N days is
            // N*24h - 1h, and originSaving - destSaving adds the missing hour back. The result is
            // positive when sourceDate is later: 10:00 on day 5 against 23:00 on day 3 gives 2.
            result = (int) ((origin.getTimeInMillis() - dest.getTimeInMillis() + (originSaving - destSaving)) / (24 * 60 * 60 * 1000));
        }
        return result;
    }

    public static int diffMonth(Calendar sourceDate, Calendar comparedDate) {
        // Ignores the day of the month: month 0 of year Y+1 against month 11 of year Y gives 12 +
        // 0 - 11 = 1, even when the dates are only one day apart.
        return (sourceDate.get(Calendar.YEAR) - comparedDate.get(Calendar.YEAR)) * 12
                + sourceDate.get(Calendar.MONTH) - comparedDate.get(Calendar.MONTH);

    }

    public static int diffYear(Calendar sourceDate, Calendar comparedDate) {
        return (sourceDate.get(Calendar.YEAR) - comparedDate.get(Calendar.YEAR));

    }

    public static int diffHour(Calendar sourceDate, Calendar comparedDate) {
        // Whole days times 24 plus the hour-of-day difference, ignoring minutes. 01:00 tomorrow
        // against 23:00 today gives 24 + (1 - 23) = 2.
        int result = diffDay(sourceDate, comparedDate) * 24;
        result += (sourceDate.get(Calendar.HOUR_OF_DAY) - comparedDate.get(Calendar.HOUR_OF_DAY));

        return result;
    }

    public static int diffMinute(Calendar sourceDate, Calendar comparedDate) {
        // The long division truncates toward zero before Math.round sees the value, so 90 seconds
        // gives 1 and -90 seconds gives -1.
        return Math.round((sourceDate.getTimeInMillis() - comparedDate.getTimeInMillis()) / (60 * 1000));
    }

    public static int diffSeconds(Calendar sourceDate, Calendar comparedDate) {
        return Math.round((sourceDate.getTimeInMillis() - comparedDate.getTimeInMillis()) / 1000);
    }

    public static Calendar convert2Date(long timeMillis) {
        Calendar result = null;
        // 0 stands for no time here, matching getTimeMillis, which maps null back to 0.
        if (timeMillis != 0) {
            result = Calendar.getInstance();
            result.setTimeInMillis(timeMillis);
        }
        return result;
    }

    public static long getTimeMillis(Calendar date) {
        return date == null ? 0 : date.getTimeInMillis();
    }

    public static double getLocalOffset() {
        // Uses the raw offset only and ignores daylight time, so a +05:30 zone gives 5.5.
        return (TimeZone.getDefault().getRawOffset()) / (60 * 60 * 1000d);
    }

    public static String getGMTOffset() {
        int offset = TimeZone.getDefault().getRawOffset();
        // A +05:30 zone has an offset of 19800000 ms, giving hours 5 and minutes 330 % 60 = 30, so
        // "GMT+05:30". For -03:30, -12600000 ms gives -3 hours and -210 % 60 = -30 minutes, which
        // abs turns into "GMT-03:30".
        return String.format(Locale.US, "GMT%s%02d:%02d", offset >= 0 ? "+" : "-",
                Math.abs(offset / (60 * 60 * 1000)), Math.abs(offset / (60 * 1000) % 60));
    }

    public static Calendar getDSTDate(long timeMillis) {
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(timeMillis);
        TimeZone tz = TimeZone.getDefault();
        boolean isDST = tz.inDaylightTime(result.getTime());
        // Moves the instant back by the zone's DST savings only when that instant falls inside
        // daylight time; otherwise the time is kept as given.
        result.setTimeInMillis(isDST ? timeMillis - tz.getDSTSavings() : timeMillis);
        return result;
    }

    public static Calendar copyDate(Calendar date) {
        Calendar result = null;
        if (date != null) {
            // The copy keeps the same instant but uses the default time zone, not the source's
            // zone.
            result = Calendar.getInstance();
            result.setTimeInMillis(date.getTimeInMillis());
        }
        return result;
    }

    public static boolean isWeekend(Calendar date) {
        boolean result = false;
        if (date != null) {
            int dayOfWeek = date.get(Calendar.DAY_OF_WEEK);
            result = dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
        }
        return result;
    }
}
