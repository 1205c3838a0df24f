/*
 * Static helpers for the app's screens: build and network checks, input patterns for phone numbers
 * and passwords, MD5 hashing of passwords, and formatting of weights, percentages, dates and dp
 * sizes. Each method stands alone and shares no state.
 */
package com.draletor.nexus.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    public static boolean isDebuggable(Context context) {
        // True when the debuggable flag is set in the installed application info.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The network log is on once AboutFragment has created files/network_log.
     */
    public static boolean isShowLog(Context context) {
        // Only the file's presence counts; its content is never read.
        return new File(context.getFilesDir(), "network_log").exists();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void installApp(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file Uri with the package-archive type opens the system installer. NEW_TASK lets a
        // non-activity Context start it.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isMobileNO(String number) {
        // matches needs the whole string to fit: a 1 followed by exactly ten digits. For example,
        // "13800138000" passes, and a twelve-digit number fails.
        return number != null && number.matches("1\\d{10}");
    }

    public static boolean isValidPassword(String password) {
        // Four to sixteen ASCII letters or digits; for example, "abc" fails on length and "pass_1"
        // fails on the underscore.
        return password != null && password.matches("[A-Za-z0-9]{4,16}");
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a negative byte into 0–255, so -1 gives "ff". Two digits for each
                // byte make 32 lowercase hex characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // The Java platform always provides MD5 and UTF-8, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }

    public static String getEncryptedPwd(String password) {
        // Hashes the password with a fixed suffix appended, so every caller that needs the hashed
        // form must go through this method.
        return md5(password + "<PASSWORD_SALT>");
    }

    public static String getErrorMsg(Throwable e) {
        return e.getMessage() != null ? e.getMessage() : "网络请求错误，请稍后重试";
    }

    /**
     * The server counts weights in grams; shows kilograms, e.g. 12500 gives "12.5".
     */
    public static String getWeight(long grams) {
        // Scale 3 shifts the decimal point three places. stripTrailingZeros drops trailing zeros,
        // and toPlainString avoids exponent form: 10000000 gives "10000" rather than "1E+4".
        return BigDecimal.valueOf(grams, 3).stripTrailingZeros().toPlainString();
    }

    public static int dpToPx(int dp) {
        // Uses the system density, not a given Context's; for example, 16 dp at density 3 gives
        // 48.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static String getLifeStyleDatetime(long millis) {
        // Formats in the device's default time zone as year-month-day hour:minute.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /**
     * Thousandths as a percentage, e.g. 25 gives "2.5".
     */
    public static String thousandth2Percentage(long thousandths) {
        // Scale 1 divides by ten; for example, 1000 gives "100" and 7 gives "0.7".
        return BigDecimal.valueOf(thousandths, 1).stripTrailingZeros().toPlainString();
    }
}
