/*
 * Produces lowercase hex strings from message digests (MD5, SHA-1, SHA-256 or any name
 * MessageDigest accepts) and from AES/CBC/PKCS5Padding encryption. Both paths convert bytes with
 * StringUtil.binary2Hex. The named digest helpers pass the string's UTF-8 bytes into
 * encrypt(byte[], String). Failures are logged through uSDKLogger and returned as null rather than
 * thrown.
 */
package com.galdarix.library.common.util;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用于对字符串进行加密的类
 */
public class Encrypt {
    private static final String CIPHER_ALGORITHM = "AES";
    /**
     * The cipher gets this full transformation, while the key spec takes only the bare algorithm
     * name.
     */
    private static final String CIPHER_ALGORITHM_FULL = CIPHER_ALGORITHM + "/CBC/PKCS5Padding";

    /**
     * md5 算法
     *
     * @param src 源数据
     * @return 系统md5算法后的字符串
     */
    public static String md5(String src) {
        return encrypt(src, "MD5");
    }

    /**
     * sha256算法
     *
     * @param src 源数据
     * @return 系统sha256算法后的字符串
     */
    public static String sha256(String src) {
        return encrypt(src, "SHA-256");
    }

    /**
     * sha1算法
     *
     * @param src 源数据
     * @return 系统sha1算法后的字符串
     */
    public static String sha1(String src) {
        return encrypt(src, "SHA-1");
    }

    /**
     * 加密算法
     *
     * @param src  源数据
     * @param type 加密算法
     * @return 系统加密后的字符串
     */
    public static String encrypt(String src, String type) {
        if (!TextUtils.isEmpty(src)) {
            return encrypt(src.getBytes(Charset.forName("utf-8")), type);
        }
        // Null or empty input is returned unchanged, so "" gives "" here, while an empty byte
        // array passed to the overload gives null.
        return src;
    }

    /**
     * 根据字节流与加密算法加密
     *
     * @param src  字节流
     * @param type 加密算法
     * @return 系统加密后的小写十六进制字符串
     */
    public static String encrypt(byte[] src, String type) {
        if (src == null || src.length == 0) {
            uSDKLogger.e("encrypt null data");
            return null;
        }
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(type);
        } catch (NoSuchAlgorithmException e) {
            uSDKLogger.e("encrypt error -> %s", e);
            return null;
        }
        md.update(src);
        // An MD5 digest is 16 bytes, so it becomes 32 hex characters; SHA-256 gives 64.
        return StringUtil.binary2Hex(md.digest());
    }

    /**
     * aes算法 加密字符串
     *
     * @param secretKey       密钥
     * @param data            数据
     * @param initializeVetor 偏移
     * @return 加密后的字符串，加密失败则返回null
     */
    public static String aes(byte[] secretKey, byte[] data, byte[] initializeVetor) {
        String encrypt;
        try {
            // Any failure is caught below and returns null, for example an IV that is not 16
            // bytes, or a key that is not 16, 24 or 32 bytes long.
            IvParameterSpec iv = new IvParameterSpec(initializeVetor);
            SecretKeySpec key = new SecretKeySpec(secretKey, CIPHER_ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_FULL);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            encrypt = StringUtil.binary2Hex(cipher.doFinal(data));
        } catch (Exception e) {
            uSDKLogger.e("aes error,%s", e);
            encrypt = null;
        }
        return encrypt;
    }
}
