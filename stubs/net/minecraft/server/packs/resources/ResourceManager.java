// Stand-in for the game's ResourceManager: pack folders laid out as assets/<namespace>/<path>, the
// later pack on top.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.resources.Identifier;

public class ResourceManager {

	private final List<Path> packs;

	public ResourceManager(List<Path> packs) {
		this.packs = packs;
	}

	public Set<String> getNamespaces() {
		var namespaces = new TreeSet<String>();
		for (Path pack : packs) {
			Path assets = pack.resolve("assets");
			if (!Files.isDirectory(assets)) continue;
			try (var folders = Files.list(assets)) {
				folders.filter(Files::isDirectory).forEach(folder -> namespaces.add(folder.getFileName().toString()));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return namespaces;
	}

	// The file from each pack that has it, in pack order.
	public List<Resource> getResourceStack(Identifier identifier) {
		var stack = new ArrayList<Resource>();
		for (Path pack : packs) {
			Path file = pack.resolve("assets").resolve(identifier.namespace()).resolve(identifier.path());
			if (Files.isRegularFile(file)) stack.add(new Resource(pack.getFileName().toString(), file));
		}
		return stack;
	}
}
