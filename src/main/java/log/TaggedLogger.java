/*
 * Writes Android log lines under one tag, prefixing each message with the extra tags in brackets.
 * The constructor builds the prefix and finds the lowest loggable priority once; that priority
 * then gates debug, while error always logs.
 */
package log;

import android.util.Log;

import java.util.Locale;

import connection.client.LogWriter;

public class TaggedLogger {

	private final LogWriter delegate;
	private final String prefix;
	private final int level;
	private final String tag;

	public TaggedLogger(String tagHead, String... tagTail) {
		super();
		// Tails ("net", "tx") give "[net,tx] ". The comma is skipped while only '[' has been
		// written, so an empty first tail adds none.
		int tl = tagTail.length;
		if (tl == 0) {
			prefix = "";
		} else {
			StringBuilder psb = new StringBuilder();
			
			psb.append('[');
			for (int ti = 0; ti<tl; ti++) {
				String t = tagTail[ti];
				if (psb.length() > 1) {
					psb.append(",");
				}
				psb.append(t);
			}
			psb.append("] ");
			prefix = psb.toString();
		}
		this.tag = tagHead;
		delegate = new LogWriter(this.tag);

		// lowest level the tag is loggable at
		int lvl = 2;
		// Counts up from VERBOSE (2) through ASSERT. If no priority is loggable, level ends at 8
		// and debug never logs.
		while ((lvl <= Log.ASSERT ) && !Log.isLoggable(tag, lvl)) {
			lvl ++;
		}
		level = lvl;
	}

	public void debug(String messageFormat, Object... args) {
		if (isLoggable(Log.DEBUG)) {
			Log.d(tag, formatMessage(messageFormat, args));
		}
	}

	public void error(String messageFormat, Object... args) {
		Log.e(tag, formatMessage(messageFormat, args));
	}

	protected String formatMessage(String messageFormat, Object... args) {
		String msg = args != null && args.length > 0 ? String.format(Locale.US,messageFormat, args) : messageFormat;
		return prefix+msg;
	}

	public boolean isLoggable(int level) {
		return this.level <= level;
	}

}
