// Stand-in for the rich-text mod's KawaiiUtil: the playful rewrite of lang values.
package io.wispforest.owo.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KawaiiUtil {

	// A format placeholder such as %s, %1$s or %%, or a run of other text.
	private static final Pattern PARTS = Pattern.compile("%(\\d+\\$)?[a-zA-Z%]|[^%]+");

	/**
	 * R and l become w, and n before a vowel gains a y; placeholders pass through untouched so the
	 * game can still fill them in.
	 */
	public static String uwuify(String text) {
		return PARTS.matcher(text).replaceAll(part -> Matcher.quoteReplacement(part.group().startsWith("%")
				? part.group()
				: part.group().replaceAll("[rl]", "w").replaceAll("[RL]", "W").replaceAll("([nN])([aeiou])", "$1y$2")));
	}
}
