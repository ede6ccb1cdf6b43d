/*
 * Background thread that reads a character stream until end of stream and logs each chunk read, of
 * up to 1024 characters, at info level.
 */
package com.pelvitec.asimov.update.installer.packageinstaller;

import com.pelvitec.asimov.update.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamContentLogger extends Thread {
	private final InputStreamReader reader;
	private final char[] buffer;
	private final Logger logger;

	public StreamContentLogger(Logger logger, InputStream stream) {
		this.reader = new InputStreamReader(stream);
		this.buffer = new char[1024];
		this.logger = logger;
	}

	@Override
	public void run() {
		try {
			while (true) {
				int read = reader.read(buffer);
				if (read == -1) {
					return;
				}
				// Only the first read characters are current; a chunk can end mid-line, so one log
				// entry need not match one output line.
				String s = new String(buffer, 0, read);
				if (Logger.isInfo()) {
					logger.info(s);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
