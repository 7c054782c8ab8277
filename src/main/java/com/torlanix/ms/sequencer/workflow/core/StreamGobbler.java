/*
 * Drains one input stream on its own thread and logs each line at info level, prefixed with a type
 * tag. A caller creates one instance per stream and calls start. run returns when the stream
 * reaches its end or when reading fails.
 */
package com.torlanix.ms.sequencer.workflow.core;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a process's stdout or stderr to the end, logging each line with its type, so the process
 * never blocks on a full pipe. The routing maps run one per stream beside an InputStreamHandler.
 */
public class StreamGobbler extends Thread {
	private static final Logger infoLog = LoggerFactory.getLogger(StreamGobbler.class);
	InputStream is;
	String type;

	public StreamGobbler(InputStream is, String type) {
		this.is = is;
		this.type = type;
	}

	@Override
	public void run() {
		// The reader decodes with the platform's default charset. Closing the reader on exit also
		// closes the stream it wraps.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// For example, type "ERR" and line "done" are logged as ERR>done.
				infoLog.info(type + ">" + line);
			}
		} catch (Exception e) {
			// A failure goes to standard error rather than to the logger, and it ends the reading
			// loop.
			e.printStackTrace();
		}
	}
}
