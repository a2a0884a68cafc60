/*
 * Static checks on strings: length ranges, regular-expression matches and a null-or-empty test.
 * Every pattern check goes through matchesRegex, which compiles the pattern on each call and
 * requires the whole input to match. isValidName combines a length range with the address pattern.
 */
package com.galdarix.uhome.account.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 类功能描述：
 * 不做非空，空值检测
 * 只提供一些验证方法，获取验证的状态值
 * 
 */
public class StringValidator {
	
	/**
	 * 长度在 3位至15位之间，且通过格式检查
	 */
	public static boolean isValidName(String aInput) {
		return isLengthBetween(3,15,aInput) && isValidAddress(aInput);
	}
	
	/**
	 * 有效范围为在 6位至20位之间
	 */
	public static boolean isValidPassword(String aInput) {
		return isLengthBetween(6,20,aInput);
	}
	
	public static boolean isValidEmail(String aInput) {
		return matchesRegex("",aInput);
	}

	public static boolean isValidPhone(String aInput) {
		return matchesRegex("",aInput);
	}

	public static boolean isValidMobile(String input){
		return matchesRegex("",input);
	}

	public static boolean isValidIdCard(String aInput) {
		return matchesRegex("",aInput);
	}

	public static boolean isValidAddress(String aInput) {
		return matchesRegex("",aInput);
	}

	public static boolean isLengthBetween(int aShortestLength, int aLongestLength, String aInput) {
		// Both bounds are inclusive: with 3 and 15, a 15-character input passes and a 16-character
		// one fails.
		return		aInput.length() >= aShortestLength&& aInput.length() <= aLongestLength;
	}
	
	/**
	 * 判空
	 */
	public static boolean isNullOrEmpty(Object object){
		// Only null or a String with no characters counts as empty; an empty StringBuilder returns
		// false because its equals compares identity.
		return object == null || object.equals("");
	}
	
	
	public static boolean isValidInput(String input){
		return matchesRegex("", input);
	}

	private static boolean matchesRegex(String regex, CharSequence input) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(input);
		// matches() requires the entire input to fit the pattern, unlike find(), which accepts a
		// matching substring.
		return matcher.matches() ;
	}
	
}
