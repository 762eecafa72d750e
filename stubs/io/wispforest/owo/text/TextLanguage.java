// Stand-in for the rich-text mod's TextLanguage: a language that answers with rich text.
package io.wispforest.owo.text;

import net.minecraft.network.chat.Component;

public interface TextLanguage {

	Component getText(String key);
}
