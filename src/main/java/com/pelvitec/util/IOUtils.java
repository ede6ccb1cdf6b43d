package com.pelvitec.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.util.List;

public final class IOUtils {

	public final static String CRLF = "\r\n";
	

	private IOUtils() {
	}

	/**
	 * Closes a closeable without throwing exception
	 * 
	 * @param closeable
	 */
	public static void safeClose(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Disconnects a connection without throwing exception
	 * 
	 * @param closeable
	 */
	public static void safeClose(HttpURLConnection closeable) {
		if (closeable != null) {
			try {
				closeable.disconnect();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Closes a socket without throwing exception
	 * 
	 * @param socket
	 */
	public static void safeClose(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Transfer contents from inputStream to the outputStream
	 * 
	 * @param in
	 *            source inputStream
	 * @param out
	 *            target outputStream
	 * @param buffer
	 *            must not be null
	 * @throws java.io.IOException
	 */
	public static void transfer(InputStream in, OutputStream out, byte[] buffer) throws IOException {
		// Copies until end of stream; neither stream is flushed or closed here. The buffer must be
		// non-empty, because a zero-length read returns 0 and the loop would never end.
		int read = 0;

		while ((read = in.read(buffer)) >= 0) {
			out.write(buffer, 0, read);
		}
	}


	/**
	 * an URI is absolute if a ':' comes before any '/', '?' or '#'
	 */
	public static boolean isAbsoluteUri(String uri) {
		boolean rc = false;
		int length = uri.length();
		loop: for (int i = 0; i < length; i++) {
			switch (uri.charAt(i)) {
			case ':':
				rc = true;
				break loop;
			case '/':
			case '?':
			case '#':
				break loop;
			}
		}

		return rc;
	}

	public static boolean isDefaultPort(String scheme, int port) {
		// The scheme comparison is case-sensitive, so "HTTP" with port 80 gives false.
		return (port == 80 && scheme.equals("http")) || (port == 443 && scheme.equals("https"));
	}

	/**
	 * Strips specified <code>params</code> from the query string
	 * 
	 * @param sb
	 *            used to build string without specifed parameters
	 * @param strip
	 *            parameter names (comparison is case sensitive)
	 * @return <code>true</code> if query string was trimmed
	 */
	public static boolean stripQueryParams(StringBuilder sb, String query, List<String> strip) {

		// does strip parameters from query string
		// - does not alter anything if nothing should be striped
		// - does not lowercase original string
		if (strip.isEmpty()) {
			// simple 'no strip' if noting should be stripped
			sb.append(query);
		} else {
			// strip specific query params listed in the 'strip' list
			int begin = -1;

			// Each pass looks at the segment after begin. begin starts at -1 and afterwards sits
			// on a '&'. A name matches as a prefix of the segment, so "id" also drops "idx=2". A
			// kept segment keeps its leading '&' unless it is the first one written. Example:
			// "a=1&b=2&c=3" with ["b"] gives "a=1&c=3"; with ["a"] it gives "b=2&c=3".
			for (;;) {
				boolean no_strip = true;
				for (String name : strip) {
					int len = name.length();
					if (query.regionMatches(begin + 1, name, 0, len)) {
						no_strip = false;
						break;
					}
				}

				int end = query.indexOf('&', begin + 1);

				if (no_strip) {
					if (sb.length() > 0)
						sb.append(query, begin, end < 0 ? query.length() : end);
					else
						// trim leading '&'
						sb.append(query, begin + 1, end < 0 ? query.length() : end);
				}

				if (end >= 0) {
					begin = end;
				} else {
					break;
				}
			}
		}

		// The result compares lengths, so sb is expected to be empty on entry. Both the '&'
		// handling and this test depend on that.
		return sb.length() != query.length();
	}
	
	/**
	 * Returns "" when the file is missing or unreadable, the same as for an empty file. Every
	 * line, the last included, gets the platform line separator, so "\r\n" endings come back as
	 * that separator.
	 */
	public static String readTextFromFile(String path) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		try {
			br = new BufferedReader(new FileReader(path));
			String line = br.readLine();

			while (line != null) {
				sb.append(line);
				sb.append(System.getProperty("line.separator"));
				line = br.readLine();
			}
		} catch (FileNotFoundException ignore) {
		} catch (IOException ignore) {
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException ignore) {

				}
		}
		return sb.toString();
	}
}
