package rs.alrerio.sbpartyapp.lib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends one request to the API and returns its JSON answer, or an empty object on any failure.
 * When the system property sbparty.server is set (e.g. http://127.0.0.1:8089), it takes the place
 * of the URL's scheme, host and port.
 */
public class JSONParser {

	public static final String SERVER_PROPERTY = "sbparty.server";

	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params,
			long delay, String email, String token) {
		try {
			StringBuilder query = new StringBuilder();
			for (NameValuePair p : params) {
				if (query.length() != 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			URL target = new URL(url);
			String server = System.getProperty(SERVER_PROPERTY);
			if (server != null && server.length() != 0) {
				target = new URL(server + target.getFile());
			}
			boolean get = "GET".equalsIgnoreCase(method);
			if (get && query.length() != 0) {
				target = new URL(target + (target.getQuery() == null ? "?" : "&") + query);
			}
			HttpURLConnection conn = (HttpURLConnection) target.openConnection();
			conn.setRequestMethod(get ? "GET" : "POST");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (email != null) {
				conn.setRequestProperty("email", email);
			}
			if (token != null) {
				conn.setRequestProperty("token", token);
			}
			conn.setRequestProperty("timestamp",
					String.valueOf((System.currentTimeMillis() + delay) / 1000));
			if (!get) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			conn.disconnect();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}
}
