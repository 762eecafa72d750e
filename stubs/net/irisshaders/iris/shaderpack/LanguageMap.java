// Stand-in for the shader-pack mod's LanguageMap: a pack's <code>.lang files, in properties format.
package net.irisshaders.iris.shaderpack;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.Nullable;

public class LanguageMap {

	private final Map<String, Map<String, String>> translationsByCode = new HashMap<>();

	public LanguageMap(Path folder) throws IOException {
		if (!Files.isDirectory(folder)) return;
		try (var files = Files.newDirectoryStream(folder, "*.lang")) {
			for (Path file : files) {
				var properties = new Properties();
				try (var reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
					properties.load(reader);
				}
				var translations = new HashMap<String, String>();
				properties.forEach((key, value) -> translations.put((String) key, (String) value));
				String name = file.getFileName().toString();
				translationsByCode.put(name.substring(0, name.length() - ".lang".length()).toLowerCase(Locale.ROOT), translations);
			}
		}
	}

	// Null for a code the pack has no file for.
	@Nullable
	public Map<String, String> getTranslations(String code) {
		return translationsByCode.get(code);
	}
}
