// Stand-in for Minecraft's PackRepository: the built-in host pack plus every folder in the world's
// datapacks folder (as "file/<name>"), and which of them are selected, in order.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class PackRepository {
    public static final String BUILT_IN_PACK = "mod_resources";

    private final Path datapackFolder;
    private final Map<String, Path> available = new LinkedHashMap<>();
    private final List<String> selected = new ArrayList<>();

    public PackRepository(Path datapackFolder) {
        this.datapackFolder = datapackFolder;
    }

    /** Finds the packs again; selected ids whose pack is gone are dropped. */
    public void reload() {
        available.clear();
        try {
            available.put(BUILT_IN_PACK, Path.of(PackRepository.class.getResource("/tacz_host/pack/pack.mcmeta").toURI()).getParent());
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        if (Files.isDirectory(datapackFolder)) {
            try (Stream<Path> folders = Files.list(datapackFolder)) {
                folders.filter(Files::isDirectory).sorted().forEach(folder -> available.put("file/" + folder.getFileName(), folder));
            } catch (IOException exception) {
                throw new IllegalStateException(exception);
            }
        }
        selected.retainAll(available.keySet());
    }

    public Collection<String> getAvailableIds() {
        return List.copyOf(available.keySet());
    }

    public Collection<String> getSelectedIds() {
        return List.copyOf(selected);
    }

    public void setSelected(Collection<String> ids) {
        selected.clear();
        ids.stream().filter(available::containsKey).distinct().forEach(selected::add);
    }

    /** Stand-in member: the selected packs' folders in order; a pack whose pack.mcmeta cannot be read fails. */
    public LinkedHashMap<String, Path> openAllSelected() throws IOException {
        LinkedHashMap<String, Path> packs = new LinkedHashMap<>();
        for (String id : selected) {
            Path root = available.get(id);
            try (Reader reader = Files.newBufferedReader(root.resolve("pack.mcmeta"))) {
                JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("pack").get("pack_format").getAsInt();
            } catch (IOException | RuntimeException exception) {
                throw new IOException("Pack " + id + " cannot be read", exception);
            }
            packs.put(id, root);
        }
        return packs;
    }
}
