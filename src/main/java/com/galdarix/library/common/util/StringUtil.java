/*
 * Stateless string helpers: hex encoding and decoding between strings and byte arrays, stack-trace
 * text from exceptions, regex search, and comparison of fixed-width version strings. Invalid input
 * is logged through uSDKLogger and answered with a neutral value (false, null, -1 or an empty
 * array) instead of an exception.
 */
package com.galdarix.library.common.util;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基本字符串util
 */
public class StringUtil {

    /**
     * Exactly d.d.dd, so "1.0.01" matches while "1.10.01" and "1.0.1" do not.
     */
    private static final String VERSION_PATTERN = "^(\\d\\.){2}\\d{2}$";

    /**
     * Lowercase digits, so a character's index is its nibble value; callers lowercase input before
     * looking it up.
     */
    private static final String HEX_STR = "0123456789abcdef";

    private StringUtil() {
    }

    /**
     * 将异常或错误转换为String类型
     *
     * @param srcExcp 异常或错误对象
     * @return 错误信息
     */
    public static String exception2String(Exception srcExcp) {
        String errorInfo;
        if (srcExcp == null) {
            errorInfo = "";
        } else {
            // The writer is flushed before reading so buffered text reaches the byte stream;
            // toString decodes with the platform default charset.
            try (ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                 PrintWriter pout = new PrintWriter(arrayOutputStream)) {
                srcExcp.printStackTrace(pout);
                pout.flush();
                errorInfo = arrayOutputStream.toString();
            } catch (Exception e) {
                uSDKLogger.d("exception2String get excp %s", e);
                errorInfo = srcExcp.getMessage();
            }
        }
        return errorInfo;
    }

    /**
     * 比较版本大小,版本号形如1.0.01
     *
     * @param firstVersion  第一个版本
     * @param secondVersion 第二个版本
     * @return true, firstVersion > secondVersion
     */
    public static boolean compareVersion(String firstVersion, String secondVersion) {
        boolean result = false;
        if (TextUtils.isEmpty(firstVersion)
                || TextUtils.isEmpty(secondVersion)
                || !firstVersion.matches(VERSION_PATTERN)
                || !secondVersion.matches(VERSION_PATTERN)) {
            uSDKLogger.w("invalid version first=%s ,second=%s", firstVersion, secondVersion);
        } else {
            try {
                // The pattern fixes every field's width, so character order matches numeric order.
                // "1.2.10" against "1.2.09" differs first at '1' > '0' and gives true; equal
                // versions give false.
                result = (firstVersion.compareTo(secondVersion) > 0);
            } catch (Exception e) {
                uSDKLogger.e(exception2String(e));
            }
        }
        return result;
    }

    /**
     * 查找目标字符串，匹配正则规则
     *
     * @param source 源字符串
     * @param regex  正则规则
     * @return 第一条匹配的字符串，没有则返回null
     */
    public static String findStrByReg(String source, String regex) {
        String response = null;
        if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(regex)) {
            // Uses find, not matches, so the regex may hit anywhere in source. The pattern is
            // compiled on every call, and a malformed regex throws PatternSyntaxException from
            // here.
            Pattern findMacPattern = Pattern.compile(regex);
            Matcher findMacMatcher = findMacPattern.matcher(source);
            if (findMacMatcher.find()) {
                response = findMacMatcher.group();
            }
        }
        return response;
    }

    /**
     * 十六进制转 二进制
     * <p>
     * 示例：FFCA00 转变 [-1,-54,0]
     *
     * @param hexString 十六进制字符串，长度其必为2的整数倍
     * @return 转换后的二进制
     */
    public static byte[] hex2Binary(String hexString) {
        byte[] response;
        // Null, empty, blank or non-hex input and odd length all give an empty array, never null.
        if (!isHexOnly(hexString)) {
            uSDKLogger.w("hex2Binary source not hex only!");
            response = new byte[0];
        } else if ((hexString.length() % 2) != 0) {
            uSDKLogger.w("hex2Binary source length not div 2 !");
            response = new byte[0];
        } else {
            hexString = hexString.toLowerCase();
            final int len = hexString.length() / 2;
            response = new byte[len];
            for (int i = 0; i < len; i++) {
                int value = 0;
                // Trace for "ff": 'f' is index 15, so value becomes 0xf, then 0xff, stored as byte
                // -1. The first shift acts on 0 and changes nothing.
                value = (value << 4) | (byte) HEX_STR.indexOf(hexString.charAt((i * 2)));
                value = (value << 4) | (byte) HEX_STR.indexOf(hexString.charAt((i * 2) + 1));
                response[i] = (byte) value;
            }
        }
        return response;
    }

    /**
     * 截取数据并转换为int返回
     *
     * @param hexData    Hex数据
     * @param startIndex 逻辑起始下标
     * @param endIndex   逻辑结束下标
     */
    public static int hex2Int(String hexData, int startIndex, int endIndex) {
        int response = -1;
        try {
            // endIndex is exclusive, so hex2Int("0a1f", 0, 2) parses "0a" as 10. Null data, bad
            // bounds, non-hex text, or a value above Integer.MAX_VALUE such as "80000000" all end
            // as -1.
            response = Integer.valueOf(hexData.substring(startIndex, endIndex), 16);
        } catch (Exception e) {
            uSDKLogger.w("hex2Int error %s(%d-%d) is not integer.", hexData, startIndex, endIndex);
        }
        return response;
    }

    /**
     * 二进制转十六进制
     *
     * @param data 二进制
     * @return 十六进制字符串
     */
    public static String binary2Hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte d : data) {
                // The mask stops sign extension; without it, byte -1 would print as "ffffffff".
                // For example, {-1, 10} gives "ff0a", and null gives "".
                int v = d & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    sb.append(0);
                }
                sb.append(hv);
            }
        }
        return sb.toString();
    }

    /**
     * 二进制转输出16进制类型
     *
     * @param data 二进制数据
     * @return 返回0x形式后的16进制数据
     */
    public static String printHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte d : data) {
                sb.append("0x");
                // Uppercase, zero-padded and space separated, so {-1, 10} gives "0xFF 0x0A"; trim
                // removes the final space.
                String hv = Integer.toHexString(d & 0xFF).toUpperCase();
                if (hv.length() < 2) {
                    sb.append(0);
                }
                sb.append(hv).append(" ");
            }
        }
        return sb.toString().trim();
    }

    /**
     * 判断有效性
     *
     * @param content 内容
     * @return true 为null、空或全为空白字符
     */
    public static boolean isNullOrBlank(final String content) {
        // trim strips every character up to U+0020, so control characters also count as blank.
        return content == null || TextUtils.isEmpty(content.trim());
    }

    /**
     * 判断是否仅包含十六进制字符
     *
     * @param content 内容
     * @return true 仅包含0~F的字符
     */
    public static boolean isHexOnly(String content) {
        boolean result = false;
        if (!isNullOrBlank(content)) {
            content = content.toLowerCase();
            final int size = content.length();
            for (int i = 0; i < size; i++) {
                // Returns false at the first character outside 0-9a-f; uppercase input passes
                // because of the lowercasing above.
                if (-1 == HEX_STR.indexOf(content.charAt(i))) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }
}
