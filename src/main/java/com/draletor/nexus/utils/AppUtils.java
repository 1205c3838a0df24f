/*
 * Maps oil type codes 1 and 2 to their names and back, with a fallback label or -1 for anything
 * else, and renders the scanned flag as colored HTML.
 */
package com.draletor.nexus.utils;

public class AppUtils {
    public static String getOilType(int oilType) {
        return oilType == 1 ? "火锅油废油" : oilType == 2 ? "菜籽油废油" : "未知类型";
    }

    public static int getOilTypeID(String oilType) {
        return "火锅油废油".equals(oilType) ? 1 : ("菜籽油废油".equals(oilType) ? 2 : -1);
    }

    public static String getAdded(boolean added) {
        return added ? "<font color=\"#009100\">已扫描</font>" : "<font color=\"red\">未扫描</font>";
    }
}
