/*
 * Posts a RequestFactory payload as UTF-8 JSON, adding the given cookie when there is one, and
 * reads the whole response body. The receiver is answered on the calling thread before send
 * returns. A 200 gives success with the body, any other status gives a ServerFailure of status and
 * body, and an exception gives a ServerFailure of its text.
 */
package nog.myFood;

import com.google.web.bindery.requestfactory.shared.RequestTransport;
import com.google.web.bindery.requestfactory.shared.ServerFailure;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;

/**
 * Sends each RequestFactory payload to the server with the auth cookie, and answers the receiver
 * before returning, so callers can read their Receiver's result right after fire().
 */
public class AndroidRequestTransport implements RequestTransport {
	private final URI uri;
	private final String cookie;

	public AndroidRequestTransport(URI uri, String cookie) {
		this.uri = uri;
		this.cookie = cookie;
	}

	public void send(String payload, TransportReceiver receiver) {
		String body;
		int status;
		try {
			HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			OutputStream out = conn.getOutputStream();
			out.write(payload.getBytes("UTF-8"));
			out.close();
			status = conn.getResponseCode();
			// Non-200 replies are read from the error stream, which can be null; the loop then
			// reads nothing and the body is empty.
			InputStream in = status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			body = bytes.toString("UTF-8");
		} catch (Exception e) {
			receiver.onTransportFailure(new ServerFailure(e.toString()));
			return;
		}
		// The receiver is called outside the try, so an exception it throws is not turned into a
		// transport failure.
		if (status == HttpURLConnection.HTTP_OK) {
			receiver.onTransportSuccess(body);
		} else {
			receiver.onTransportFailure(new ServerFailure(status + " " + body));
		}
	}
}
