// Stand-in for the per-language mod's IClientLanguage: the target language of the calling thread.
package jerozgen.languagereload.access;

import org.jetbrains.annotations.Nullable;

public interface IClientLanguage {

	@Nullable
	String languagereload_getTargetLanguage();

	void languagereload_setTargetLanguage(@Nullable String value);
}
