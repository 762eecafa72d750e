// Stand-in for the shader-pack mod's entry point: only the current shader pack, set by whoever
// loads one.
package net.irisshaders.iris;

import java.util.Optional;

import net.irisshaders.iris.shaderpack.ShaderPack;

import org.jetbrains.annotations.Nullable;

public class Iris {

	@Nullable
	private static ShaderPack currentPack;

	public static Optional<ShaderPack> getCurrentPack() {
		return Optional.ofNullable(currentPack);
	}

	// Null unloads the pack.
	public static void setCurrentPack(@Nullable ShaderPack pack) {
		currentPack = pack;
	}
}
