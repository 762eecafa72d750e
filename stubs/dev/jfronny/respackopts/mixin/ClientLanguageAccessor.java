// Stand-in for the resource-pack options mod's accessor of the translation table.
package dev.jfronny.respackopts.mixin;

import java.util.Map;

public interface ClientLanguageAccessor {

	Map<String, String> getStorage();

	void setStorage(Map<String, String> storage);
}
