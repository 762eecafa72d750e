// Stand-in for the game's Resource: one file of one pack.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public record Resource(String sourcePackId, Path file) {

	public InputStream open() throws IOException {
		return Files.newInputStream(file);
	}
}
