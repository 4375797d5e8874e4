/*
 * Builds the multipart body by hand. One part is written for each text field, then one for each
 * file, whose contents are streamed from disk, followed by the closing boundary. The whole
 * response is then read into memory. Both maps must be set before send, or iterating them throws.
 */
package peltetix.niuniu.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * multipart/form-data POST of textParams (field → value) and fileparams (field → local file path)
 * to location; send returns the raw response body.
 */
public class HttpFileUpload {
	public String location;
	public Map<String, String> textParams;
	public Map<String, String> fileparams;

	public HttpFileUpload(String url) {
		this.location = url;
	}

	public byte[] send() throws Exception {
		// The current time makes the boundary differ between calls. It must not appear inside any
		// field value or file.
		String boundary = "----niuniu" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(location).openConnection();
		// Connecting and reading each fail after 20 seconds with an exception thrown to the
		// caller.
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod("POST");
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		byte[] buf = new byte[1024];
		int len;
		try {
			// Text values are written as UTF-8 with no escaping.
			for (Map.Entry<String, String> e : textParams.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("utf-8"));
			}
			for (Map.Entry<String, String> e : fileparams.entrySet()) {
				File file = new File(e.getValue());
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("utf-8"));
				// Each file is copied in chunks of up to 1024 bytes, and the stream is closed even
				// if a read fails.
				FileInputStream in = new FileInputStream(file);
				try {
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("utf-8"));
			}
			// The trailing "--" after the boundary marks the end of the body.
			out.write(("--" + boundary + "--\r\n").getBytes("utf-8"));
			out.flush();
			out.close();
		} catch (Exception ex) {
			try {
				out.close();
			} catch (Exception ignored) {
			}
			conn.disconnect();
			throw ex;
		}
		// For an HTTP error status, HttpURLConnection throws here, and the connection is not
		// disconnected first.
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		while ((len = is.read(buf)) != -1) {
			body.write(buf, 0, len);
		}
		is.close();
		conn.disconnect();
		return body.toByteArray();
	}
}
