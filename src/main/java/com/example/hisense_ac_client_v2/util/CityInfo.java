/*
 * Process-wide mutable settings for the selected province, city name and code, plus the
 * automatic-location flags, read and written statically.
 */
package com.example.hisense_ac_client_v2.util;

//全局保存城市相关设置信息
public class CityInfo {
    public static String CityProvince = "北京";
    public static String CityName = "北京";
    public static String CityCode = "101010100";
    public static boolean IsAuto = true;
    public static boolean isRemainAutoFirst = true;
}
