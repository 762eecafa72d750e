// Stand-in for the per-language mod's Config: the one option that ClientLanguage reads.
package jerozgen.languagereload.config;

public class Config {

	private static final Config INSTANCE = new Config();

	// Keeps each language's own table during a load, so items can be searched in every language.
	public boolean multilingualItemSearch = true;

	public static Config getInstance() {
		return INSTANCE;
	}
}
