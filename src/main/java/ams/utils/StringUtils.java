/*
 * Breaks text into lines near a given length, breaking only at spaces or tabs.
 */
package ams.utils;

public class StringUtils {
	public static int DEFAULT_LINE_WRAP_LENGTH = 24;
	
	public static String linewrap(String str) {
		return linewrap(str, DEFAULT_LINE_WRAP_LENGTH);
	}
	/**
	 * Counts characters since the last newline and, once the count reaches line_length, inserts a
	 * newline before the latest space or tab, which then starts the next line; for example "aaa
	 * bbb" with length 5 becomes "aaa", newline, " bbb".
	 */
	public static String linewrap(String str, int line_length) {
		StringBuilder sb = new StringBuilder(str);
		int lastws = -1; // no whitespace on this line yet
		int index = 0;
		int len_since_last = 0;
		int max = str.length();
		char c;
		while (index < max) {
			c = sb.charAt(index);
			len_since_last++;
			if (c == ' ' || c == '\t') {
				lastws = index;
			} else if (c == '\n') {
				len_since_last = 0;
				lastws = -1;
			}
			index++;
			
			if (len_since_last >= line_length && lastws >= 0) {
				sb.insert(lastws, '\n');
				lastws = -1;
				max++;
				len_since_last = 0;
				index++;
			}
		}
		return sb.toString();
	}
}
