// Stand-in for the shader-pack mod's ShaderPack: a pack folder, here only its language files.
package net.irisshaders.iris.shaderpack;

import java.io.IOException;
import java.nio.file.Path;

public class ShaderPack {

	private final LanguageMap languageMap;

	public ShaderPack(Path root) throws IOException {
		this.languageMap = new LanguageMap(root.resolve("shaders/lang"));
	}

	public LanguageMap getLanguageMap() {
		return languageMap;
	}
}
