/*
 * Each job of ClientLanguage through loadFrom over the packs in src/test/resources, as the game calls
 * it; the class path there also carries deprecated.json and the shader mod's bundled en_us.json.
 */
package net.minecraft.client.resources.language;

import static org.junit.jupiter.api.Assertions.*;

import io.wispforest.owo.util.KawaiiUtil;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import jerozgen.languagereload.config.Config;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.shaderpack.ShaderPack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * All tests share three static globals: Iris's current shader pack, the owo.uwu system property
 * and the single Config instance. resetGlobals puts each back after every test, so a test that
 * changes one cannot leak into the next.
 */
class ClientLanguageTest {

	/**
	 * A relative path, so it resolves against the working directory and the tests must run from
	 * the project root.
	 */
	private static final Path RESOURCES = Path.of("src/test/resources");

	/**
	 * Each name becomes src/test/resources/packs/<name>, kept in argument order, which
	 * ResourceManager treats as bottom pack first.
	 */
	private static ClientLanguage load(List<String> codes, String... packs) {
		var packFolders = Stream.of(packs).map(pack -> RESOURCES.resolve("packs").resolve(pack)).toList();
		return ClientLanguage.loadFrom(new ResourceManager(packFolders), codes, false);
	}

	private static ClientLanguage loadAll() {
		// de_de comes after en_us and top after base, so a key present in both codes answers
		// deutsch and a key present in both packs answers top, as the first test checks.
		return load(List.of("en_us", "de_de"), "base", "top");
	}

	@AfterEach
	void resetGlobals() {
		Iris.setCurrentPack(null);
		System.clearProperty("owo.uwu");
		Config.getInstance().multilingualItemSearch = true;
	}

	//region Load

	@Test
	void loadMergesCodesAndPacksInOrderAndSkipsMalformedFile() {
		var language = loadAll();
		// both.codes is in both languages, and the later code, de_de, wins.
		assertEquals("deutsch", language.getOrDefault("both.codes"));
		assertEquals("top", language.getOrDefault("both.packs"));
		// The malformed broken:en_us.json is skipped; the other namespace and code still load.
		assertEquals("Hello %s, really", language.getOrDefault("greeting"));
		assertEquals("nur deutsch", language.getOrDefault("german.only"));
		// The bundled shader-mod file is read first, so a pack entry wins over it.
		assertEquals("bundled", language.getOrDefault("bundled.only"));
		assertEquals("pack", language.getOrDefault("bundled.overridden"));
	}

	@Test
	void unreadablePackFileIsLoggedAndTheRestStillRead() {
		// A pack file that can't be opened comes first in every stack.
		var packs = new ResourceManager(List.of(RESOURCES.resolve("packs/base"))) {
			@Override
			public List<Resource> getResourceStack(Identifier identifier) {
				// missing.json does not exist, so opening this resource throws, yet the load must
				// still read base's file below it.
				var stack = new ArrayList<>(List.of(new Resource("unreadable", RESOURCES.resolve("missing.json"))));
				stack.addAll(super.getResourceStack(identifier));
				return stack;
			}
		};
		assertEquals("base", ClientLanguage.loadFrom(packs, List.of("en_us"), false).getOrDefault("both.packs"));
	}

	@Test
	void deprecatedDataAppliesToMergedAndPerLanguageTables() {
		var language = loadAll();
		assertFalse(language.has("gone.key"));
		assertFalse(language.has("old.key"));
		assertEquals("renamed value", language.getOrDefault("new.key"));
		// The deprecated data also applies to the per-language en_us table, where a removed key
		// reads as "" rather than falling back to the key.
		language.languagereload_setTargetLanguage("en_us");
		assertEquals("", language.languagereload_get("gone.key"));
		assertEquals("renamed value", language.languagereload_get("new.key"));
	}

	//endregion

	@Test
	void lookupsAnswerPresentKeysAndFallBackForMissingOnes() {
		var language = loadAll();
		assertTrue(language.has("greeting"));
		assertEquals("Hello %s, really", language.getOrDefault("greeting", "fallback"));
		assertFalse(language.has("missing"));
		assertEquals("fallback", language.getOrDefault("missing", "fallback"));
		// The one-argument overload in Language passes the key itself as the fallback.
		assertEquals("missing", language.getOrDefault("missing"));
	}

	//region Shader pack

	@Test
	void shaderPackAnswersOnlyKeysTheTableLacksLastCodeFirst() throws Exception {
		var language = loadAll();
		assertFalse(language.has("shader.only"));
		// The pack is set only after the load, so the shader pack is consulted at lookup time.
		Iris.setCurrentPack(new ShaderPack(RESOURCES.resolve("shaderpack")));
		assertTrue(language.has("shader.only"));
		// de_de is the last code, so its shader value is asked for first.
		assertEquals("shader deutsch", language.getOrDefault("shader.only"));
		// greeting is already in the table, so the shader pack is not asked for it.
		assertEquals("Hello %s, really", language.getOrDefault("greeting"));
	}

	//endregion

	@Test
	void richTextIsCollectedAndAnsweredOnlyFromTheLastLoad() {
		var language = loadAll();
		assertEquals("Rich text", language.getText("rich").getString());
		assertTrue(language.has("rich"));
		assertEquals("Rich text", language.getOrDefault("rich", "fallback"));
		// A new load over top alone has no rich entry, so getText gives null rather than text
		// collected by an earlier load.
		assertNull(load(List.of("en_us"), "top").getText("rich"));
	}

	@Test
	void playfulModeRewritesValuesOnlyForTheExactProperty() {
		var plain = loadAll();
		System.setProperty("owo.uwu", "yes");
		// "yes" is not the exact value, so the rewrite stays off and the table equals the plain
		// one.
		assertEquals(plain.getStorage(), loadAll().getStorage());
		System.setProperty("owo.uwu", "yes please");
		var playful = loadAll();
		// Only values are rewritten; every key stays the same.
		assertEquals(plain.getStorage().keySet(), playful.getStorage().keySet());
		// For example, r and l become w: "Hello %s, really" turns into "Hewwo %s, weawwy", and %s
		// is left intact.
		assertEquals(KawaiiUtil.uwuify("Hello %s, really"), playful.getOrDefault("greeting"));
		assertNotEquals("Hello %s, really", playful.getOrDefault("greeting"));
	}

	//region Per-language tables

	@Test
	void perLanguageGetAnswersFromTheThreadsTargetLanguage() throws Exception {
		var language = loadAll();
		language.languagereload_setTargetLanguage("en_us");
		assertEquals("english", language.languagereload_get("both.codes"));
		// Another thread has no target, so it reads the merged table.
		assertEquals("deutsch", CompletableFuture.supplyAsync(() -> language.languagereload_get("both.codes")).get());
		language.languagereload_setTargetLanguage("de_de");
		assertEquals("de_de", language.languagereload_getTargetLanguage());
		assertEquals("deutsch", language.languagereload_get("both.codes"));
		// The de_de table has no greeting, so the result is "" and not the merged en_us value.
		assertEquals("", language.languagereload_get("greeting"));
		language.languagereload_setTargetLanguage("fr_fr");
		// fr_fr was never loaded, so it has no table and every key gives "".
		assertEquals("", language.languagereload_get("both.codes"));
		// Null clears the target, and lookups go back to the merged table.
		language.languagereload_setTargetLanguage(null);
		assertEquals("deutsch", language.languagereload_get("both.codes"));
	}

	@Test
	void noPerLanguageTablesWithoutMultilingualItemSearch() {
		// This must be set before the load, because the per-language tables are kept only while
		// the option is on.
		Config.getInstance().multilingualItemSearch = false;
		var language = loadAll();
		language.languagereload_setTargetLanguage("en_us");
		assertEquals("", language.languagereload_get("greeting"));
	}

	//endregion

	@Test
	void setStorageChangesLaterLookupsAndTheShaderPackCheck() throws Exception {
		var language = loadAll();
		assertEquals("Hello %s, really", language.getStorage().get("greeting"));
		// The map replaces the whole table, so greeting disappears.
		language.setStorage(Map.of("shader.only", "own"));
		assertFalse(language.has("greeting"));
		Iris.setCurrentPack(new ShaderPack(RESOURCES.resolve("shaderpack")));
		// shader.only is now in the table, so it answers own instead of the shader pack's value.
		assertEquals("own", language.getOrDefault("shader.only"));
	}

	@Test
	void visualOrderReordersMixedTextWithTheLanguagesBaseDirection() {
		// Latin text followed by a run of three right-to-left letters.
		var text = Component.literal("abc \u05d0\u05d1\u05d2");
		assertFalse(loadAll().isDefaultRightToLeft());
		// With a left-to-right base, only the right-to-left run is reversed, and it stays after
		// "abc ".
		assertEquals("abc \u05d2\u05d1\u05d0", loadAll().getVisualOrder(text).getString());
		// A manager with no packs still loads, and the rtl flag passes straight through to
		// isDefaultRightToLeft.
		var rightToLeft = ClientLanguage.loadFrom(new ResourceManager(List.of()), List.of("en_us"), true);
		assertTrue(rightToLeft.isDefaultRightToLeft());
		// With a right-to-left base, the order of the runs is also swapped, so the reversed run
		// comes first.
		assertEquals("\u05d2\u05d1\u05d0 abc", rightToLeft.getVisualOrder(text).getString());
	}
}
