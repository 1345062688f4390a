package unnamed;

import java.util.regex.Pattern;

/**
 * The date tokens parseHttpDate recognises (the cookie date grammar): a time, a day of month, a
 * month name and a year, each possibly followed by non-digits.
 */
public final class HttpDatePatterns {
    /**
     * Hour, minute and second take one or two digits each; no range is checked here.
     */
    public static final Pattern TIME_PATTERN = Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})[^\\d]*");
    public static final Pattern DAY_PATTERN = Pattern.compile("(\\d{1,2})[^\\d]*");
    /**
     * The names start at offset 5 and take four characters each, so the index of a name divided
     * by 4 is its month number, 1 to 12.
     */
    public static final Pattern MONTH_PATTERN = Pattern.compile("(?i)(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec).*");
    /**
     * Two to four digits; whether a short year needs a century is left to the caller.
     */
    public static final Pattern YEAR_PATTERN = Pattern.compile("(\\d{2,4})[^\\d]*");
}
