/*
 * Sends an HTTP request to a URL, optionally with a body, and returns the response body as text,
 * echoing the status code and body to standard output.
 */
package ams.utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {
	public static String post(String url_string, String content_type, byte[] body) throws Exception {
		URL url = new URL(url_string);
		String protocol = url.getProtocol();
		// The assert only runs when assertions are enabled; otherwise a URL that is not HTTP(S)
		// reaches the cast below and fails there with ClassCastException.
		assert(protocol.startsWith("http"));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setRequestProperty("User-Agent", "CyberSAGE");
        if (content_type != null) {
        	conn.setRequestProperty("Content-Type", content_type);
        }

        // With a null body the request method and output flag stay at their defaults, so the
        // request goes out as a GET.
        if (body != null) {
	        conn.setRequestMethod("POST");
	        conn.setDoOutput(true);

	        conn.setRequestProperty("Content-Length", String.valueOf(body.length));
	        OutputStream os = conn.getOutputStream();
	        try {
		        os.write(body);
		        os.flush();
	        } finally {
	        	os.close();
	        }
        }
        
        int response = conn.getResponseCode();
        System.out.println("Response code = " + response);
        // For status codes of 400 and above, getInputStream throws an IOException, so such a
        // response leaves this method by exception instead of returning content.
        String content = StreamUtils.streamToString(conn.getInputStream());
        System.out.println(content);
        return content;
	}
}
