package ams.utils;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
	/**
	 * Reads the whole stream as text.
	 */
	public static String streamToString(InputStream stream) throws IOException {
		try {
			return new String(stream.readAllBytes());
		} finally {
			stream.close();
		}
	}
}
