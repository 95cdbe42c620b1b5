/*
 * Null-tolerant string helpers: emptiness and equality checks treat null like an empty string,
 * while truncation and joining pass null through. The email and phone checks compile a regex on
 * every call and must match the whole input. getStringArray reads from the application singleton's
 * resources, so that instance must already exist.
 */
package com.ralnetix.mall.utils;

import android.text.Editable;

import com.ralnetix.mall.app.TrtApp;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isEmpty(Editable str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(Editable str) {
        return !isEmpty(str);
    }

    /**
     * Keeps the first len characters, so "abcdef" with 4 gives "abcd". Null or shorter strings
     * come back unchanged.
     */
    public static String subString(String str, int len) {
        if (isNotEmpty(str)) {
            if (str.length() > len) {
                str = str.substring(0, len);
            }
        }

        return str;
    }

    /**
     * Returns null for a null or empty list and the lone element for a one-item list. Otherwise
     * ["a","b"] with "," gives "a,b".
     */
    public static String join(List<String> list, String separator) {
        String str = null;

        if (list != null && list.size() != 0) {
            str = list.get(0);
            if (list.size() != 1) {
                StringBuffer buffer = new StringBuffer(256);
                buffer.append(str);
                for (int i = 1; i < list.size(); i++) {
                    buffer.append(separator);
                    buffer.append(list.get(i));
                }
                str = buffer.toString();
            }
        }

        return str;
    }

    /**
     * 检查字符串长度是否在给定的范围内
     */
    public static boolean isInvalidLength(String str, int min, int max) {
        // A null string counts as valid. Length is measured after trimming, so "  ab " has length
        // 2.
        if (str != null) {
            int len = str.trim().length();
            return len < min || len > max;
        } else {
            return false;
        }
    }

    public static boolean isEqual(String str1, String str2) {
        // Because of this check, null and "" compare equal.
        if (isEmpty(str1) && isEmpty(str2)) {
            return true;
        }

        if (str1 != null) {
            return str1.equals(str2);
        } else {
            // Reached only when str2 is non-empty, so str2 is not null here and the result is
            // false.
            return str2.equals(str1);
        }
    }

    public static boolean isNotEqual(String str1, String str2) {
        return !isEqual(str1, str2);
    }

    /**
     * 判断是否是邮箱格式
     */
    public static boolean isEmail(String email) {
        if (isEmpty(email)) {
            return false;
        }
        Pattern pattern = Pattern
                .compile("^([-a-z0-9!\\#$%&'*+\\/=?^_`{|}~]+\\.)*[-a-z0-9!\\#$%&'*+\\/=?^_`{|}~]+@((?:[-a-z0-9]+\\.)+[a-z]{2,})$",
                        Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private static String testImageURL;

    public static String getTestImageURL() {
        return "http://images.example/image/cache/catalog/800-1-350x425.jpg";
    }

    public static String[] getStringArray(int resId) {
        return TrtApp.getInstance().getResources().getStringArray(resId);
    }

    public static boolean checkPhone(String phoneNumber){
        // The number must not be null; surrounding whitespace is ignored.
        phoneNumber = phoneNumber.trim();
        // After the prefix comes an optional hyphen, then five digits, then either three digits or
        // three asterisks.
        String phoneReg = "(?:13\\d|14[57]|15[^4]|170(?=[059])|17[678]|18\\d)-?\\d{5}(\\d{3}|\\*{3})";
        Pattern pattern = Pattern.compile(phoneReg);
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }

}
