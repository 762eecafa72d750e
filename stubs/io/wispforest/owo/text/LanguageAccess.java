// Stand-in for the rich-text mod's hook: where the lang reader sends rich text during a load.
package io.wispforest.owo.text;

import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;

public class LanguageAccess {

	public static final ThreadLocal<BiConsumer<String, Component>> textConsumer = new ThreadLocal<>();
}
