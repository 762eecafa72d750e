// Stand-in for the game's Language: the base that ClientLanguage extends, and the lang JSON reader.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.wispforest.owo.text.LanguageAccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public abstract class Language {

	public abstract boolean has(String key);

	public abstract String getOrDefault(String key, String fallback);

	public String getOrDefault(String key) {
		return getOrDefault(key, key);
	}

	public abstract boolean isDefaultRightToLeft();

	public abstract FormattedCharSequence getVisualOrder(FormattedText text);

	/**
	 * Hands each string entry of a lang JSON object to output; malformed JSON throws so that the
	 * caller can skip the file.
	 */
	public static void loadFromJson(InputStream inputStream, BiConsumer<String, String> output) {
		try (var reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
			for (var entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
				if (entry.getValue().isJsonPrimitive()) {
					output.accept(entry.getKey(), entry.getValue().getAsString());
					continue;
				}
				// The rich-text mod's hook: an object or array value is rich text, collected by the
				// consumer that the current load has set, if any.
				var textConsumer = LanguageAccess.textConsumer.get();
				if (textConsumer != null) {
					textConsumer.accept(entry.getKey(), Component.literal(plainText(entry.getValue(), new StringBuilder()).toString()));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// Joins the "text" parts of rich text in order, nested parts included; styling is dropped.
	private static StringBuilder plainText(JsonElement element, StringBuilder text) {
		if (element.isJsonPrimitive()) {
			text.append(element.getAsString());
		} else if (element.isJsonArray()) {
			element.getAsJsonArray().forEach(part -> plainText(part, text));
		} else if (element.isJsonObject()) {
			element.getAsJsonObject().entrySet().forEach(part -> {
				if (part.getKey().equals("text") || !part.getValue().isJsonPrimitive()) plainText(part.getValue(), text);
			});
		}
		return text;
	}
}
