/*
 * Does the game's part: builds a resource manager over pack folders, loads the requested languages
 * through ClientLanguage and looks keys up the way the game and the mods do.
 *
 * Arguments: <codes, e.g. en_us,de_de> <rtl|ltr> <pack folders, comma-separated, bottom first>
 * [--shader=<shader pack folder>] <key>...
 */
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.shaderpack.ShaderPack;
import net.minecraft.client.resources.language.ClientLanguage;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManager;

public class LanguageExample {

	public static void main(String[] args) throws Exception {
		List<String> codes = List.of(args[0].split(","));
		List<Path> packs = Stream.of(args[2].split(",")).map(Path::of).toList();
		int firstKey = 3;
		if (args.length > 3 && args[3].startsWith("--shader=")) {
			Iris.setCurrentPack(new ShaderPack(Path.of(args[3].substring("--shader=".length()))));
			firstKey = 4;
		}
		var language = ClientLanguage.loadFrom(new ResourceManager(packs), codes, args[1].equals("rtl"));

		System.out.println("right to left: " + language.isDefaultRightToLeft());
		for (String key : List.of(args).subList(firstKey, args.length)) {
			Component text = language.getText(key);
			System.out.printf("%s: has=%s getOrDefault(key, \"-\")=%s getOrDefault(key)=%s getText=%s%n", key, language.has(key),
					language.getOrDefault(key, "-"), language.getOrDefault(key), text == null ? "none" : text.getString());
			for (String code : codes) {
				language.languagereload_setTargetLanguage(code);
				System.out.printf("  %s: %s%n", code, language.languagereload_get(key));
				language.languagereload_setTargetLanguage(null);
			}
			System.out.println("  visual order: " + language.getVisualOrder(Component.literal(language.getOrDefault(key))).getString());
		}
	}
}
