// Stand-in for the game's deprecated-translations data: lang keys that were removed or renamed.
package net.minecraft.locale;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public record DeprecatedTranslationsInfo(List<String> removed, Map<String, String> renamed) {

	/**
	 * Reads {"removed": [keys], "renamed": {"old": "new"}} from the class path; nothing to apply
	 * when the file is absent.
	 */
	public static DeprecatedTranslationsInfo loadFromDefaultResource() {
		InputStream inputStream = DeprecatedTranslationsInfo.class.getResourceAsStream("/assets/minecraft/lang/deprecated.json");
		if (inputStream == null) {
			return new DeprecatedTranslationsInfo(List.of(), Map.of());
		}
		try (var reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
			return new Gson().fromJson(reader, DeprecatedTranslationsInfo.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void applyToMap(Map<String, String> translations) {
		removed.forEach(translations::remove);
		renamed.forEach((oldKey, newKey) -> {
			String value = translations.remove(oldKey);
			if (value != null) translations.put(newKey, value);
		});
	}
}
