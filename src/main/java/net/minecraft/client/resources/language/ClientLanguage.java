/*
 * Builds the client's translation table from the lang JSON files of every resource namespace and
 * answers key lookups from it, with layered overrides. loadFrom wraps the plain load so that
 * Component entries emitted while parsing are collected into a per-instance text map. The plain
 * load resets static state used later: a reversed list of language codes for shader-pack lookups,
 * and a staging map of per-language tables that the constructor moves into the instance. Lookups
 * try the current shader pack's language map, then the collected text map, then the merged
 * storage. A per-thread target language lets callers read one language's own table instead.
 */
package net.minecraft.client.resources.language;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperationRuntime;
import com.mojang.logging.LogUtils;

import dev.jfronny.respackopts.mixin.ClientLanguageAccessor;

import io.wispforest.owo.text.LanguageAccess;
import io.wispforest.owo.text.TextLanguage;
import io.wispforest.owo.util.KawaiiUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import jerozgen.languagereload.access.IClientLanguage;
import jerozgen.languagereload.config.Config;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.shaderpack.LanguageMap;
import net.irisshaders.iris.shaderpack.ShaderPack;
import net.minecraft.locale.DeprecatedTranslationsInfo;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Debug;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * Extends Language so the game's translation calls reach this class, and also implements the
 * language-reload, owo text and storage accessor interfaces.
 */
@Debug(export = true)
public class ClientLanguage extends Language implements IClientLanguage, TextLanguage, ClientLanguageAccessor {

	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Reassigned by owoKawaii and setStorage, so every lookup reads whatever map is current.
	 */
	@Final
	private Map<String, String> storage;

	private final boolean defaultRightToLeft;

	/**
	 * Runs after all tables are built; it must take storagesOnLoad before the next load replaces
	 * it, and owoKawaii may then swap storage for a rewritten copy.
	 */
	private ClientLanguage(Map<String, String> storage, boolean defaultRightToLeft) {
		this.storage = storage;
		this.defaultRightToLeft = defaultRightToLeft;
		languagereloadOnConstructed(storage, defaultRightToLeft, null);
		owoKawaii(storage, defaultRightToLeft, null);
	}

	private void owoKawaii(Map translations, boolean rightToLeft, CallbackInfo ci) {
		// Only the exact property value "yes please" enables the rewrite; any other value, or no
		// property, leaves storage as passed.
		if (!Objects.equals(System.getProperty("owo.uwu"), "yes please")) return;

		var builder = ImmutableMap.<String, String>builder();
		// Keys are kept and only values pass through uwuify; the rebuilt map is immutable.
		translations.forEach((key, value) -> builder.put((String) key, KawaiiUtil.uwuify((String) value)));

		this.storage = builder.build();
	}

	@SuppressWarnings("unchecked")
	public static ClientLanguage loadFrom(ResourceManager resourceManager, List<String> languageInfo, boolean defaultRightToLeft) {
		// The lambda checks that exactly three arguments arrive and forwards them to
		// loadFromOriginal, so owoSetupAndSetText can wrap the plain load as an Operation.
		return owoSetupAndSetText(resourceManager, languageInfo, defaultRightToLeft, args -> {
			WrapOperationRuntime.checkArgumentCount(args, 3,
					"[net.minecraft.server.packs.resources.ResourceManager, java.util.List, boolean]");
			return loadFromOriginal((ResourceManager) args[0], (List<String>) args[1], (Boolean) args[2]);
		});
	}

	@Unique
	private static ClientLanguage owoSetupAndSetText(ResourceManager resourceManager, List languageInfo, boolean defaultRightToLeft, Operation original) {
		var buildingMap = new HashMap<String, Component>();

		// The consumer is registered before the load so any text produced while parsing lands in
		// buildingMap; it is removed once the load returns.
		LanguageAccess.textConsumer.set((key, text) -> {
			buildingMap.put(key, text);
		});

		var lang = (ClientLanguage) original.call(resourceManager, languageInfo, defaultRightToLeft);

		LanguageAccess.textConsumer.remove();

		// Clearing then filling the new instance's map leaves it holding exactly the texts seen
		// during this load.
		var map = lang.owo$textMap;
		map.clear();
		map.putAll(buildingMap);

		return lang;
	}

	@Unique
	private static ClientLanguage loadFromOriginal(ResourceManager resourceManager, List<String> languageInfo, boolean defaultRightToLeft) {
		// Both hooks must run before any file is read: irisCheck records the code order for
		// shader-pack lookups, and languagereloadOnLoadFrom creates the staging map that
		// appendFrom fills.
		irisCheck(resourceManager, languageInfo, defaultRightToLeft, null);
		languagereloadOnLoadFrom(resourceManager, languageInfo, defaultRightToLeft, null);

		var storage = new HashMap<String, String>();
		// Languages are read in list order and later puts overwrite earlier ones, so for a key
		// present in both of ["en_us", "de_de"] the de_de value ends up in storage.
		for (String languageCode : languageInfo) {
			String path = String.format(Locale.ROOT, "lang/%s.json", languageCode);
			for (String namespace : resourceManager.getNamespaces()) {
				try {
					Identifier identifier = Identifier.fromNamespaceAndPath(namespace, path);
					appendFrom(languageCode, resourceManager.getResourceStack(identifier), storage);
				} catch (Exception exception) {
					LOGGER.warn("Skipped language file: {}:{} ({})", namespace, path, exception.toString());
				}
			}
		}
		var deprecatedTranslationsInfo = DeprecatedTranslationsInfo.loadFromDefaultResource();

		// The wrapper applies the deprecation data to the merged storage and then to every
		// per-language table staged so far.
		languagereloadApplyDeprecatedLanguageData(deprecatedTranslationsInfo, storage, args -> {
			WrapOperationRuntime.checkArgumentCount(args, 2,
					"[net.minecraft.locale.DeprecatedTranslationsInfo, java.util.Map]");
			((DeprecatedTranslationsInfo) args[0]).applyToMap((Map) args[1]);
			return null;
		});
		// Map.copyOf yields an unmodifiable map and rejects null keys or values; the constructor
		// then takes over the staged per-language tables.
		return new ClientLanguage(Map.copyOf(storage), defaultRightToLeft);
	}

	private static void appendFrom(String languageCode, List<Resource> resourceRefs, Map<String, String> mutableMap) {
		// Iris's bundled file for the code is read before the pack resources, so any pack entry
		// with the same key overwrites it.
		irisInjectFrom(languageCode, resourceRefs, mutableMap, null);
		for (Resource resourceRef : resourceRefs) {
			// Each stream is closed by try-with-resources; an IOException from one pack is logged
			// and the remaining resources are still read.
			try (InputStream inputStream = resourceRef.open()) {
				BiConsumer<String, String> putEntry = mutableMap::put;
				languagereloadSaveSeparately(inputStream, putEntry, languageCode);
			} catch (IOException e) {
				LOGGER.warn("Failed to load translations for {} from pack {}", languageCode, resourceRef.sourcePackId(), e);
			}
		}
	}

	@Override
	public boolean has(String key) {
		// Shader pack entries are checked first, then owo text entries
		CallbackInfoReturnable<Boolean> irisCallback = new CallbackInfoReturnable<>("has", true);
		irisAddLanguageEntriesToTranslationChecks(key, irisCallback);
		if (irisCallback.isCancelled()) {
			return irisCallback.getReturnValueZ();
		}

		CallbackInfoReturnable<Boolean> owoCallback = new CallbackInfoReturnable<>("has", true);
		owoHasTranslation(key, owoCallback);
		if (owoCallback.isCancelled()) {
			return owoCallback.getReturnValueZ();
		}

		// Reached only when neither the shader pack nor the text map claimed the key.
		return this.storage.containsKey(key);
	}

	@Override
	public boolean isDefaultRightToLeft() {
		return this.defaultRightToLeft;
	}

	@Override
	public FormattedCharSequence getVisualOrder(FormattedText text) {
		// Reordering uses the language's default direction as the base direction.
		return FormattedBidiReorder.reorder(text, this.defaultRightToLeft);
	}

	@Override
	public String getOrDefault(String key, String fallback) {
		// Shader pack entries are checked first, then owo text entries
		CallbackInfoReturnable<String> irisCallback = new CallbackInfoReturnable<>("getOrDefault", true);
		irisAddLanguageEntries(key, fallback, irisCallback);
		if (irisCallback.isCancelled()) {
			return irisCallback.getReturnValue();
		}

		CallbackInfoReturnable<String> owoCallback = new CallbackInfoReturnable<>("getOrDefault", true);
		owoGet(key, fallback, owoCallback);
		if (owoCallback.isCancelled()) {
			return owoCallback.getReturnValue();
		}

		// Returns the caller's fallback when the key is absent from storage.
		return this.storage.getOrDefault(key, fallback);
	}

	//region Text

	@Unique
	private final Map<String, Component> owo$textMap = new HashMap<>();

	@Override
	public Component getText(String key) {
		// Returns null for keys that produced no Component during the last load.
		return owo$textMap.get(key);
	}

	@Unique
	private void owoHasTranslation(String key, CallbackInfoReturnable<Boolean> cir) {
		if (owo$textMap.containsKey(key)) {
			cir.setReturnValue(true);
		}
	}

	@Unique
	private void owoGet(String key, String fallback, CallbackInfoReturnable<String> cir) {
		if (owo$textMap.containsKey(key)) {
			// A Component entry wins over storage and is flattened to plain text with getString.
			cir.setReturnValue(owo$textMap.get(key).getString());
		}
	}

	//endregion

	@Unique
	@MixinMerged(mixin = "net.irisshaders.iris.mixin.MixinClientLanguage", priority = 990, sessionId = "93428845-add9-4aa9-87ae-60e82e1fe23d")
	private static final String LOAD = "Lnet/minecraft/client/resources/language/ClientLanguage;loadFrom(Lnet/minecraft/server/packs/resources/ResourceManager;Ljava/util/List;)Lnet/minecraft/client/resources/language/ClientLanguage;";

	/**
	 * Holds the requested codes in reverse order; it is rebuilt on every load and shared by all
	 * instances, so an older instance's shader-pack lookups follow the latest load's order.
	 */
	@Unique
	@MixinMerged(mixin = "net.irisshaders.iris.mixin.MixinClientLanguage", priority = 990, sessionId = "93428845-add9-4aa9-87ae-60e82e1fe23d")
	private static final List languageCodes = new ArrayList<>();

	@MixinMerged(mixin = "net.irisshaders.iris.mixin.MixinClientLanguage", priority = 990, sessionId = "93428845-add9-4aa9-87ae-60e82e1fe23d")
	private static void irisInjectFrom(String languageCode, List resourceRefs, Map mutableMap, CallbackInfo ci) {
		String file = String.format(Locale.ROOT, "lang/%s.json", languageCode);

		// The resource is checked first so that a missing bundled file is skipped instead of being
		// read as a null stream; the stream is closed by try-with-resources.
		if (Iris.class.getResource("/assets/iris/" + file) != null) {
			try (InputStream inputStream = Iris.class.getResourceAsStream("/assets/iris/" + file)) {
				Language.loadFromJson(inputStream, mutableMap::put);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	@MixinMerged(mixin = "net.irisshaders.iris.mixin.MixinClientLanguage", priority = 990, sessionId = "93428845-add9-4aa9-87ae-60e82e1fe23d")
	private static void irisCheck(ResourceManager resourceManager, List languageInfo, boolean defaultRightToLeft, CallbackInfoReturnable cir) {
		languageCodes.clear();
		// Copying into a LinkedList allows iterating backwards: ["en_us", "de_de"] becomes
		// ["de_de", "en_us"], so the last requested code is consulted first.
		new LinkedList(languageInfo).descendingIterator().forEachRemaining(languageCodes::add);
	}

	@MixinMerged(mixin = "net.irisshaders.iris.mixin.MixinClientLanguage", priority = 990, sessionId = "93428845-add9-4aa9-87ae-60e82e1fe23d")
	private void irisAddLanguageEntries(String key, String fallback, CallbackInfoReturnable cir) {
		String overriddenValue = irisLookupOverriddenEntry(key);

		if (overriddenValue != null) {
			// Setting a return value cancels the callback, so getOrDefault returns the pack's
			// string and skips the text map and storage.
			cir.setReturnValue(overriddenValue);
		}
	}

	@MixinMerged(mixin = "net.irisshaders.iris.mixin.MixinClientLanguage", priority = 990, sessionId = "93428845-add9-4aa9-87ae-60e82e1fe23d")
	private void irisAddLanguageEntriesToTranslationChecks(String key, CallbackInfoReturnable cir) {
		String overriddenValue = irisLookupOverriddenEntry(key);

		if (overriddenValue != null) {
			// Cancelling here makes has report true without consulting the text map or storage.
			cir.setReturnValue(true);
		}
	}

	@Unique
	@MixinMerged(mixin = "net.irisshaders.iris.mixin.MixinClientLanguage", priority = 990, sessionId = "93428845-add9-4aa9-87ae-60e82e1fe23d")
	private String irisLookupOverriddenEntry(String key) {

		// With no shader pack active, no key is overridden.
		ShaderPack pack = Iris.getCurrentPack().orElse(null);
		if (pack == null) {
			return null;
		}

		LanguageMap languageMap = pack.getLanguageMap();

		// Check to make sure the original, untranslated language storage does not have anything matching the key.
		if (this.storage.containsKey(key)) {
			return null;
		}

		// Walks the codes from last requested to first and returns the first pack translation
		// found; codes the pack has no table for are skipped.
		for (String languageCode : (List<String>) ClientLanguage.languageCodes) {
			Map<String, String> translations = languageMap.getTranslations(languageCode);

			if (translations != null) {
				String entry = translations.get(key);

				if (entry != null) {
					return entry;
				}
			}
		}

		// Null tells both callers to leave their callback untouched.
		return null;
	}

	/**
	 * Maps a thread id to the language that thread wants from languagereload_get; concurrent
	 * because any thread may set or clear its own entry.
	 */
	@Unique
	@MixinMerged(mixin = "jerozgen.languagereload.mixin.ClientLanguageMixin", priority = 1000, sessionId = "93428845-add9-4aa9-87ae-60e82e1fe23d")
	private final Map targetLanguageByThread = Maps.newConcurrentMap();

	/**
	 * Staging area for per-language tables during one load: created by languagereloadOnLoadFrom,
	 * filled while files are parsed, and set back to null by the constructor.
	 */
	@Unique
	@MixinMerged(mixin = "jerozgen.languagereload.mixin.ClientLanguageMixin", priority = 1000, sessionId = "93428845-add9-4aa9-87ae-60e82e1fe23d")
	@Nullable
	private static Map<String, Map<String, String>> storagesOnLoad;

	/**
	 * This instance's per-language tables keyed by language code; empty when multilingual item
	 * search was off during the load.
	 */
	@Unique
	@MixinMerged(mixin = "jerozgen.languagereload.mixin.ClientLanguageMixin", priority = 1000, sessionId = "93428845-add9-4aa9-87ae-60e82e1fe23d")
	private Map<String, Map<String, String>> storages;

	@MixinMerged(mixin = "jerozgen.languagereload.mixin.ClientLanguageMixin", priority = 1000, sessionId = "93428845-add9-4aa9-87ae-60e82e1fe23d")
	void languagereloadOnConstructed(Map translations, boolean rightToLeft, CallbackInfo ci) {
		// Handing over and then nulling the static map keeps one load's tables from reaching a
		// later instance.
		storages = storagesOnLoad;
		storagesOnLoad = null;
	}

	@MixinMerged(mixin = "jerozgen.languagereload.mixin.ClientLanguageMixin", priority = 1000, sessionId = "93428845-add9-4aa9-87ae-60e82e1fe23d")
	private static void languagereloadApplyDeprecatedLanguageData(DeprecatedTranslationsInfo instance, Map translations, Operation operation) {
		operation.call(instance, translations);
		// Each staged table gets the same deprecation processing as the merged map, so
		// per-language reads match merged reads.
		for (Map<String, String> storage : storagesOnLoad.values()) {
			operation.call(instance, storage);
		}
	}

	@MixinMerged(mixin = "jerozgen.languagereload.mixin.ClientLanguageMixin", priority = 1000, sessionId = "93428845-add9-4aa9-87ae-60e82e1fe23d")
	private static void languagereloadOnLoadFrom(ResourceManager resourceManager, List languageInfo, boolean defaultRightToLeft, CallbackInfoReturnable cir) {
		storagesOnLoad = Maps.newHashMap();
	}

	@SuppressWarnings("unchecked")
	@MixinMerged(mixin = "jerozgen.languagereload.mixin.ClientLanguageMixin", priority = 1000, sessionId = "93428845-add9-4aa9-87ae-60e82e1fe23d")
	private static void languagereloadSaveSeparately(InputStream inputStream, BiConsumer entryConsumer, String languageCode) {
		// The option is read for each stream, so its value during the load decides whether tables
		// are staged.
		if (Config.getInstance().multilingualItemSearch) {
			// Also keep each language's entries in its own map
			// andThen sends every entry to the merged map first and then into that language's own
			// table, which is created on first use.
			Language.loadFromJson(
				inputStream, entryConsumer
						.andThen((BiConsumer<String, String>) (key, value) ->
							storagesOnLoad
							.computeIfAbsent(languageCode, lang -> Maps.newHashMap())
							.put(key, value))
			);
		} else {
			Language.loadFromJson(inputStream, entryConsumer);
		}
	}

	@MixinMerged(mixin = "jerozgen.languagereload.mixin.ClientLanguageMixin", priority = 1000, sessionId = "93428845-add9-4aa9-87ae-60e82e1fe23d")
	public String languagereload_get(String key) {
		// Without a target language for this thread, the merged translation is used.
		String currentLanguage = languagereload_getTargetLanguage();

		if (currentLanguage != null) {
			Map<String, String> map = storages.get(currentLanguage);
			// A language that was never staged, or a key it lacks, yields an empty string rather
			// than the key.
			return map == null ? "" : map.getOrDefault(key, "");
		}

		return getOrDefault(key);
	}

	@Override
	@Nullable
	@MixinMerged(mixin = "jerozgen.languagereload.mixin.ClientLanguageMixin", priority = 1000, sessionId = "93428845-add9-4aa9-87ae-60e82e1fe23d")
	public String languagereload_getTargetLanguage() {
		// Boxes the thread id as a Long to match the keys stored by
		// languagereload_setTargetLanguage.
		return (String)this.targetLanguageByThread.get(Thread.currentThread().threadId());
	}

	@Override
	@MixinMerged(mixin = "jerozgen.languagereload.mixin.ClientLanguageMixin", priority = 1000, sessionId = "93428845-add9-4aa9-87ae-60e82e1fe23d")
	public void languagereload_setTargetLanguage(@Nullable String value) {
		long threadId = Thread.currentThread().threadId();
		// Passing null clears this thread's target, so later reads fall back to the merged
		// storage.
		if (value == null) {
			this.targetLanguageByThread.remove(threadId);
		} else {
			this.targetLanguageByThread.put(threadId, value);
		}
	}

	@Override
	@MixinMerged(mixin = "dev.jfronny.respackopts.mixin.ClientLanguageAccessor", priority = 1000, sessionId = "93428845-add9-4aa9-87ae-60e82e1fe23d")
	public Map getStorage() {
		// Returns the field's map itself rather than a copy.
		return this.storage;
	}

	@Override
	@MixinMerged(mixin = "dev.jfronny.respackopts.mixin.ClientLanguageAccessor", priority = 1000, sessionId = "93428845-add9-4aa9-87ae-60e82e1fe23d")
	public void setStorage(Map storage) {
		// From then on has, getOrDefault and the shader-pack override check use the new map; the
		// per-language tables and the text map stay as they were.
		this.storage = storage;
	}
}
