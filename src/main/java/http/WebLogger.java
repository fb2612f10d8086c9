/*
 * Sends each log as its own HTTP POST to one address held in a static field, so setServerAddress
 * changes the target for every later post from any agent or thread in the JVM. Each post opens a
 * new connection, writes the body as UTF-8 and then reads the reply to the end before returning.
 */
package http;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

//Sends the logs to the log server, one HTTP POST per log
public class WebLogger {

	/**
	 * Shared by every agent in the JVM.
	 */
	private static String serverAddress = "http://localhost:8080";

	//Every later post goes to this address
	public static void setServerAddress(String address) {
		serverAddress = address;
	}

	//Posts the JSON log to the server and reads the reply; a failure is thrown unchecked
	public static void post(String json) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(serverAddress).openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
			// Reading the reply completes the request and waits for the server's answer.
			// HttpURLConnection throws an IOException here for an error status such as 400, so a
			// refused log also ends as an UncheckedIOException.
			try (InputStream in = connection.getInputStream()) {
				in.readAllBytes();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
