package net.dortero.tsp.common.utils;

import android.content.res.Resources;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * String and number helpers.
 */
public class StringUtil {

    /**
     * True for null or blank text.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Percent-encodes the text as UTF-8, for the values the server decodes once more.
     */
    public static String transformCode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Mainland mobile number: 11 digits starting with 1.
     */
    public static boolean validateMobile(String mobile) {
        return mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * True when the text holds only letters, digits, blanks and the marks - , . # ( ).
     */
    public static boolean checkAccountMark(String str) {
        return str.matches("[\\p{L}\\p{N}\\s\\-,.#()]+");
    }

    /**
     * Checks the characters of str by type: 1 digits, 2 letters, 3 Chinese characters.
     */
    public static boolean checkStringIsValid(String str, int type) {
        switch (type) {
            case 1:
                return str.matches("[0-9]+");
            case 2:
                return str.matches("[a-zA-Z]+");
            case 3:
                return str.matches("[\\u4e00-\\u9fa5]+");
            default:
                return false;
        }
    }

    /**
     * Length where a character outside ASCII counts as two bytes.
     */
    public static int getBytesLength(String str) {
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            length += str.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }

    /**
     * Replaces every oldStr in str with newStr, e.g. clearBite("1.9.1", ".", "") gives "191".
     */
    public static String clearBite(String str, String oldStr, String newStr) {
        return str.replace(oldStr, newStr);
    }

    /**
     * The mobile number as is when show is true, else with the middle four digits masked.
     */
    public static String formatMobile(String mobile, boolean show) {
        if (show || mobile == null || mobile.length() < 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /**
     * Pads a one-digit number with a leading zero: "3" gives "03".
     */
    public static String formatNum(String num) {
        return num.length() < 2 ? "0" + num : num;
    }

    public static String formatString(Resources resources, int resId, Object... args) {
        return String.format(resources.getString(resId), args);
    }

    /**
     * Money with two decimals, e.g. 2.5 gives "2.50".
     */
    public static String getDoubleMoney(double money) {
        return String.format(Locale.US, "%.2f", money);
    }

    public static String[] getStrings(String str, String split) {
        return str.split(split);
    }

    public static int[] changeStringToInt(String[] strs) {
        int[] ints = new int[strs.length];
        for (int i = 0; i < strs.length; i++) {
            ints[i] = Integer.parseInt(strs[i].trim());
        }
        return ints;
    }

    /**
     * dividend divided by divisor, rounded half up to scale decimals.
     */
    public static double getTwo(double dividend, double divisor, int scale) {
        double factor = Math.pow(10, scale);
        return Math.round(dividend / divisor * factor) / factor;
    }
}
