package com.pelnolor.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The words shown when the server reached is older than the client that reached it.
 */
public final class OlderServer {

	public static final int LONGEST_NAME = 48;

	/** Put in front of the headline, so the mod behind the message is clear. */
	public static final String PREFIX = "[TRMT: Reimagined] ";
	/** Fallback texts for when no translation fits. */
	public static final String HEADLINE_FALLBACK = "This server runs an older build.";
	/** The newest build that is assumed when the server did not send its version. */
	public static final String LAST_WITHOUT_TAIL = "0.9.227";
	public static final String YOURS_FALLBACK = "Yours is %s,";
	public static final String THEIRS_FALLBACK = "the server's %s.";
	public static final String SILENT_FALLBACK = "the server's %s or older.";
	public static final String DIFFER_FALLBACK = "Some of what you see here may differ from it.";

	private OlderServer() {
	}

	/**
	 * True when the connected server is older than this build.
	 *
	 * <p>A server that sent no version is older; so is one with a lower protocol.
	 * Otherwise the builds are compared, and builds that cannot be read or
	 * compared count as not older.
	 *
	 * @param tail whether the server sent its version
	 */
	public static boolean older(boolean tail, int protocol, String build, int ourProtocol, String ourBuild) {
		if (!tail) {
			return true;
		}
		// A lower protocol settles it; a higher one does not, and the builds still decide.
		if (protocol < ourProtocol) {
			return true;
		}
		String theirs = UpdateCheck.leading(build);
		String ours = UpdateCheck.leading(ourBuild);
		// A build that yields no leading part counts as not older.
		if (theirs == null || ours == null) {
			return false;
		}
		try {
			return UpdateCheck.compare(theirs, ours) < 0;
		} catch (IllegalArgumentException unreadable) {
			return false;
		}
	}

	/**
	 * The whole message, line by line.
	 *
	 * @param tail whether the server sent its version; without it the message names
	 *   {@link #LAST_WITHOUT_TAIL} as the newest the server may be.
	 */
	public static List<String> lines(boolean tail, String ours, String theirs) {
		List<String> out = new ArrayList<>();
		out.add(PREFIX + said("pelnolor.olderServer.headline", HEADLINE_FALLBACK));
		out.add(UNDER + said("pelnolor.olderServer.yours", YOURS_FALLBACK, ours));
		// A server that sent its version but no build text gets the silent line too.
		if (tail && theirs != null) {
			out.add(UNDER + said("pelnolor.olderServer.theirs", THEIRS_FALLBACK, theirs));
		} else {
			// Same value as LAST_WITHOUT_TAIL.
			out.add(UNDER + said("pelnolor.olderServer.silent", SILENT_FALLBACK, "0.9.227"));
		}
		out.add(UNDER + said("pelnolor.olderServer.differ", DIFFER_FALLBACK));
		return out;
	}

	/** Put in front of every line after the headline. */
	public static final String UNDER = "  - ";

	/**
	 * The translated text for the key, or the fallback when the translation is
	 * missing or has a different number of {@code %s} places than values given.
	 */
	private static String said(String key, String fallback, String... fill) {
		String text;
		try {
			text = Translate.get(key);
		} catch (RuntimeException noLanguage) {
			// No translation available yet.
			text = null;
		}
		// A translator that returns the key itself means no translation. A translation with two %s
		// against one value falls back.
		String pattern = text != null && !text.equals(key) && places(text) == fill.length
			? text : fallback;
		if (fill.length == 0) {
			return pattern;
		}
		// Only the first value is used, for every %s; a null value prints as nothing.
		return pattern.replace("%s", fill[0] == null ? "" : fill[0]);
	}

	private static int places(String text) {
		int count = 0;
		// The search resumes after each match, so %s%s counts two.
		for (int at = text.indexOf("%s"); at >= 0; at = text.indexOf("%s", at + 2)) {
			count++;
		}
		return count;
	}
}
