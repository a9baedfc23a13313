/*
 * Formats and parses the date values of input fields according to short display format codes,
 * rounds dates to a minute step, strips accents from text and derives an MD5 hex hash from a
 * username. Parsing goes through parseDateInputValueToMillis, which also accepts a relative "#now"
 * token; parseDateInputValue wraps it and turns failed or too-early results into null, matching
 * formatDateInputValue, which renders such dates as an empty string. The accent table is a static
 * map built on the first removeAccents call and reused afterwards. Every public method is static.
 */
package com.dalverix.android.sap.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.dalverix.android.sap.logging.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public final class FormatUtils {

    private static final String LOG_TAG = "FormatUtils";

    // Definitions for formatting and parsing dates.
    private static final String NOW = "#now";

    /**
     * Acts as the lower bound on both sides: formatting returns an empty string below it, and
     * parsing returns null below it, which also catches the Long.MIN_VALUE that
     * parseDateInputValueToMillis uses to signal failure.
     */
    private static final long DATE_VIEW_MIN_VALUE = -62135773200000L; // The minimum date displayable by the data
                                                                      // visualization framework
    private static final String USERNAME_HASH_SUFFIX = "com.dalverix.mfs";  // hash suffix

    /**
     * Filled on the first removeAccents call and shared by all later calls.
     */
    private static Map<Character, Character> MAP_ACCENTS;

    private FormatUtils() {
    }

    /**
     * The "ZZZ" pattern yields a sign and four digits for the default time zone, for example
     * "+0200" two hours ahead of UTC.
     */
    public static String getCurrentTimezoneOffset() {
        // calculate time zone offset
        return new SimpleDateFormat("ZZZ", Locale.US).format(new Date());
    }

    /**
     * Returns an empty string for null, too-early dates and any formatting error, so callers never
     * get null back.
     */
    public static String formatDateInputValue(Date dateTimeValue, String displayFormat) {
        try {
            // all dates < DATE_VIEW_MIN_VALUE will be converted to an empty String ('')
            if (dateTimeValue == null || dateTimeValue.getTime() < DATE_VIEW_MIN_VALUE) {
                return "";
            }

            SimpleDateFormat format;
            // "T" and "W" both render only hours and minutes; null or unknown codes fall through
            // to the full date-time pattern.
            if ("TDMY".equals(displayFormat)) {
                format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            } else if ("DMY".equals(displayFormat)) {
                format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            } else if ("MY".equals(displayFormat)) {
                format = new SimpleDateFormat("yyyy-MM", Locale.US);
            } else if ("Y".equals(displayFormat)) {
                format = new SimpleDateFormat("yyyy", Locale.US);
            } else if ("T".equals(displayFormat)) {
                format = new SimpleDateFormat("HH:mm", Locale.US);
            } else if ("W".equals(displayFormat)) { // weekday -> just the time is relevant
                format = new SimpleDateFormat("HH:mm", Locale.US);
            } else {
                // fallback -> full year, month, day, hour, minutes
                format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            }
            // SimpleDateFormat uses the device's default time zone, so the same Date can show
            // different text on differently configured devices.
            return format.format(dateTimeValue);

        } catch (Exception ex) {
            Logger.e(LOG_TAG, "error formatting date", ex);
            // just return an empty String in case of an error
            return "";
        }
    }

    public static Date parseDateInputValue(String localInputValue, String displayFormat) {
        long timedate = FormatUtils.parseDateInputValueToMillis(localInputValue, displayFormat);
        Date result = null;
        // Long.MIN_VALUE from a failed or empty parse is below the minimum, so this test also
        // turns parse failures into null.
        if (timedate >= DATE_VIEW_MIN_VALUE) {
            // only return a date >= DATE_VIEW_MIN_VALUE (is the minimum allowed date of a data view form
            // field)
            result = new Date(timedate);
        }
        return result;
    }
    
    /**
     * Rounds the minute to the nearest multiple of minuteIncrement, with an exact half rounding
     * down. Example with increment 15: minute 37 gives modulo 7, 7 > 15/2 = 7 is false, so 30;
     * minute 38 gives modulo 8 > 7, so 45. A null date or a non-positive increment returns the
     * input unchanged.
     */
    public static Date applyMinuteIncrement(final Date date, final int minuteIncrement){
        // increment minutes (if an increment step of more than 1 minute was defined for input field, 
        // and the user did enter more precise minute value)
        Date resultDate = date;
        if (resultDate != null && minuteIncrement > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(resultDate);
            int minuteValue = cal.get(Calendar.MINUTE);

            int modulo = minuteValue % minuteIncrement;

            // Dates already on a step boundary skip the Calendar write, so the same Date instance
            // is returned.
            if (modulo != 0) {
                int factor = (int) (minuteValue / minuteIncrement);

                // adjust the minute value to integral multiple of minuteIncrement
                minuteValue = factor * minuteIncrement;
                // if the remaining minutes (modulo minuteIncrement) are > minuteIncrement/2:
                // add minuteIncrement minutes to the current minute value
                if (modulo > (minuteIncrement / 2)) {
                    minuteValue += minuteIncrement;
                    // Example with increment 10 and minute 56: 50 + 10 = 60, so the hour field is
                    // bumped by one and the minute becomes 0.
                    if (minuteValue >= 60) {
                        int hour = cal.get(Calendar.HOUR) + 1;
                        if (hour > 23) {
                            hour = 0;
                        }
                        cal.set(Calendar.HOUR, hour);
                        minuteValue -= 60;
                    }
                }
                // Only minutes, and in the carry case the hour, are changed; seconds and
                // milliseconds of the input remain.
                cal.set(Calendar.MINUTE, minuteValue);
                resultDate = cal.getTime();
            }
        }
        return resultDate;
    }
    
    /**
     * Returns Long.MIN_VALUE for empty input and for values the chosen pattern cannot parse;
     * callers must check for it before building a Date.
     */
    public static long parseDateInputValueToMillis(String localInputValue, String displayFormat) {
        long timedate = Long.MIN_VALUE;

        if (!TextUtils.isEmpty(localInputValue)) {
            if (localInputValue.toLowerCase().trim().startsWith(NOW)) {
                // The substring is taken from the trimmed original rather than the lowercased
                // copy, but both have the same length, so NOW.length() cuts at the same place.
                String additionalTime = localInputValue.trim().substring(NOW.length());
                // Set before the offset is parsed, so an unreadable or unsigned offset still
                // yields the current time, with only a log entry.
                timedate = System.currentTimeMillis();
                if ("".equals(additionalTime)) {
                    // do nothing as there is no +/- sign after #now so just return the current datetime
                } else {
                    try {
                        if (additionalTime.startsWith("+")) {
                            // The offset is in minutes: "#now+30" adds 30 * 60 * 1000 = 1,800,000
                            // ms. The 60L forces long arithmetic so large offsets do not overflow
                            // int.
                            timedate += (Integer.parseInt(additionalTime.substring(1)) * 60L * 1000); // timedate/date
                                                                                                      // is set in
                                                                                                      // milliseconds
                        } else if (additionalTime.startsWith("-")) {
                            // "#now-" with no digits throws NumberFormatException in parseInt and
                            // falls back to the plain current time.
                            timedate -= (Integer.parseInt(additionalTime.substring(1)) * 60L * 1000); // timedate/date
                                                                                                      // is set in
                                                                                                      // milliseconds
                        } else {
                            Logger.w(LOG_TAG, "invalid #now flag in date input value: " + localInputValue);
                        }
                    } catch (NumberFormatException ex) {
                        Logger.e(LOG_TAG, "error during parsing of #now flag in date input value: " + localInputValue,
                                ex);
                    }
                }
            } else {
                try {
                    SimpleDateFormat format;
                    if ("TDMY".equals(displayFormat)) {
                        format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                    } else if ("DMY".equals(displayFormat)) {
                        format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    } else if ("MY".equals(displayFormat)) {
                        format = new SimpleDateFormat("yyyy-MM", Locale.US);
                    } else if ("Y".equals(displayFormat)) {
                        format = new SimpleDateFormat("yyyy", Locale.US);
                    } else if ("T".equals(displayFormat)) {
                        format = new SimpleDateFormat("HH:mm", Locale.US);
                    } else if ("W".equals(displayFormat)) { // weekday -> just the time is relevant
                        format = new SimpleDateFormat("HH:mm", Locale.US);
                    } else {
                        // fallback -> full year, month, day, hour, minutes
                        format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                    }

                    // Parsing uses the default time zone; for the time-only codes the missing date
                    // fields default to 1 January 1970, so "14:30" becomes that day at 14:30 local
                    // time.
                    Date date = format.parse(localInputValue);
                    timedate = date.getTime();
                } catch (Exception ex) {
                    Logger.e(LOG_TAG, "error parsing date input value: " + localInputValue, ex);
                }
            }
        }
        return timedate;
    }

    @SuppressLint("NewApi")
    public static String removeAccents(final String text, final boolean extensiveProcessing) {        
        String cleanedStr = null;
        if (text != null) {
            String formattedString = text;
            
            // Rebuilt if null or empty; once filled, the same map serves every call.
            if (MAP_ACCENTS == null || MAP_ACCENTS.size() == 0) {
                MAP_ACCENTS = new HashMap<Character, Character>();
                MAP_ACCENTS.put('À', 'A');
                MAP_ACCENTS.put('Á', 'A');
                MAP_ACCENTS.put('Â', 'A');
                MAP_ACCENTS.put('Ã', 'A');
                MAP_ACCENTS.put('Ä', 'A');
                MAP_ACCENTS.put('Å', 'A');
                // Ligatures map to a single letter, so "Æ" becomes "A" rather than "AE"; the
                // result is always as long as the input after this step.
                MAP_ACCENTS.put('Æ', 'A');
                MAP_ACCENTS.put('È', 'E');
                MAP_ACCENTS.put('É', 'E');
                MAP_ACCENTS.put('Ê', 'E');
                MAP_ACCENTS.put('Ë', 'E');
                MAP_ACCENTS.put('Ğ', 'G');
                MAP_ACCENTS.put('Í', 'I');
                MAP_ACCENTS.put('Ì', 'I');
                MAP_ACCENTS.put('Î', 'I');
                MAP_ACCENTS.put('Ï', 'I');
                MAP_ACCENTS.put('İ', 'I');
                MAP_ACCENTS.put('Ş', 'S');
                MAP_ACCENTS.put('Ù', 'U');
                MAP_ACCENTS.put('Ú', 'U');
                MAP_ACCENTS.put('Û', 'U');
                MAP_ACCENTS.put('Ü', 'U');
                MAP_ACCENTS.put('Ò', 'O');
                MAP_ACCENTS.put('Ó', 'O');
                MAP_ACCENTS.put('Ô', 'O');
                MAP_ACCENTS.put('Õ', 'O');
                MAP_ACCENTS.put('Ö', 'O');
                MAP_ACCENTS.put('Ø', 'O');
                MAP_ACCENTS.put('Ñ', 'N');
                MAP_ACCENTS.put('Ç', 'C');

                MAP_ACCENTS.put('à', 'a');
                MAP_ACCENTS.put('á', 'a');
                MAP_ACCENTS.put('â', 'a');
                MAP_ACCENTS.put('ã', 'a');
                MAP_ACCENTS.put('ä', 'a');
                MAP_ACCENTS.put('å', 'a');
                MAP_ACCENTS.put('æ', 'a');
                MAP_ACCENTS.put('è', 'e');
                MAP_ACCENTS.put('é', 'e');
                MAP_ACCENTS.put('ê', 'e');
                MAP_ACCENTS.put('ë', 'e');
                MAP_ACCENTS.put('ğ', 'g');
                MAP_ACCENTS.put('í', 'i');
                MAP_ACCENTS.put('ì', 'i');
                MAP_ACCENTS.put('î', 'i');
                MAP_ACCENTS.put('ï', 'i');
                MAP_ACCENTS.put('ı', 'i');
                MAP_ACCENTS.put('ş', 's');
                MAP_ACCENTS.put('ù', 'u');
                MAP_ACCENTS.put('ú', 'u');
                MAP_ACCENTS.put('û', 'u');
                MAP_ACCENTS.put('ü', 'u');
                MAP_ACCENTS.put('ò', 'o');
                MAP_ACCENTS.put('ó', 'o');
                MAP_ACCENTS.put('ô', 'o');
                MAP_ACCENTS.put('õ', 'o');
                MAP_ACCENTS.put('ö', 'o');
                MAP_ACCENTS.put('ø', 'o');
                MAP_ACCENTS.put('ñ', 'n');
                MAP_ACCENTS.put('ç', 'c');
            }
            
            Character ch;
            // Replacing in place keeps indices aligned with formattedString, which is only read
            // for its length.
            final StringBuilder sb = new StringBuilder(formattedString);
            for (int i = 0; i < formattedString.length(); i++) {
                ch = MAP_ACCENTS.get(sb.charAt(i));
                if (ch != null) {
                    sb.setCharAt(i, ch);
                }
            }
            formattedString = sb.toString();

            // Catches accented letters missing from the table: NFD splits, for example, "ř" into
            // "r" plus a combining caron, and the pattern then drops the caron. Letters with no
            // decomposition, such as "ø", rely on the table above.
            if (extensiveProcessing) {
                // strip remaining combining diacritical marks after NFD decomposition
                String nfdNormalizedString = Normalizer.normalize(formattedString, Normalizer.Form.NFD);
                Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
                formattedString = pattern.matcher(nfdNormalizedString).replaceAll("");
            }
            // A null text yields null, not an empty string.
            cleanedStr = formattedString;
        }
        return cleanedStr;
    }
    
    /**
     * computes a MD5 hash of given String username (by adding hash-suffix to username)
     * @param username the username to hash
     * @return the hex encoded hash, or an empty String if username is empty or hashing fails
     */
    public static String getHashedUsername(final String username) {
        // hash username (username + suffix)
        String hashedUsername = "";
        
        if (!TextUtils.isEmpty(username)) {
            // add suffix
            String hashStr = username + USERNAME_HASH_SUFFIX; // hash username (username + suffix)
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
                // getBytes() uses the platform default charset, so non-ASCII usernames hash
                // according to that charset.
                digest.update(hashStr.getBytes());
                byte[] messageDigest = digest.digest();
                StringBuffer hexString = new StringBuffer();
                for (int i=0;i<messageDigest.length;i++) {
                    // Masking with 0xFF treats the byte as unsigned; the loop pads single digits,
                    // so byte 0x0A gives "a" and then "0a", and the 16 MD5 bytes always give 32
                    // hex characters.
                    String hex = Integer.toHexString(0xFF & messageDigest[i]);
                    while (hex.length() < 2) {
                      hex = "0" + hex;
                    }
                    hexString.append(hex);
                }

                hashedUsername = hexString.toString();

            } catch (NoSuchAlgorithmException ex) {
                Logger.e(LOG_TAG, "error generating MAC address hash", ex);
            }
        }
        return hashedUsername;
    }
}
