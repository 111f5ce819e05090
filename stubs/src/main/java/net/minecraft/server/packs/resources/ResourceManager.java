// Stand-in for Minecraft's server ResourceManager: reads data files from the selected packs, lowest pack first.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * Minecraft's ResourceManager is an interface, but this stub is a class that reads from a fixed
 * map of pack roots given at construction.
 */
public class ResourceManager {
    private final Map<String, Path> packs;

    /** The packs' ids and root folders, in load order. */
    public ResourceManager(LinkedHashMap<String, Path> packs) {
        this.packs = packs;
    }

    /** Every pack's copy of the file, lowest pack first. */
    public List<Resource> getResourceStack(ResourceLocation id) {
        List<Resource> stack = new ArrayList<>();
        packs.forEach((packId, root) -> {
            Path file = root.resolve("data").resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) {
                stack.add(new Resource(packId, file));
            }
        });
        return stack;
    }

    /** The top-most copy of each file under data/<namespace>/<folder>/ whose id passes the filter. */
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        packs.forEach((packId, root) -> {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) {
                return;
            }
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path namespace : namespaces.toList()) {
                    Path base = namespace.resolve(folder);
                    if (!Files.isDirectory(base)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String path = folder + "/" + base.relativize(file).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.tryParse(namespace.getFileName() + ":" + path);
                            if (id != null && filter.test(id)) {
                                found.put(id, new Resource(packId, file));
                            }
                        }
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        });
        return found;
    }
}
