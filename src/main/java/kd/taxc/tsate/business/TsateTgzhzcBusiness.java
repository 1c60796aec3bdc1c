/*
 * Normalizes and checks phone numbers: resetPhoneNumber turns "138 0000-0000" into "13800000000",
 * which validatePhoneNumber accepts as eleven digits starting with 1.
 */
package kd.taxc.tsate.business;

/**
 * 托管账户业务
 */
public class TsateTgzhzcBusiness {

    /**
     * 去掉空白和“-”，null 仍为 null
     */
    public static String resetPhoneNumber(String phoneNumber) {
        return phoneNumber == null ? null : phoneNumber.replaceAll("[\\s-]", "");
    }

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static boolean validatePhoneNumber(String phoneNumber) {
        return phoneNumber != null && phoneNumber.matches("1\\d{10}");
    }
}
