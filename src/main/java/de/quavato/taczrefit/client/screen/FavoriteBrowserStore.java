package de.quavato.taczrefit.client.screen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.mojang.logging.LogUtils;

import de.quavato.taczrefit.util.RegistryCompat;
import de.quavato.taczrefit.util.StackCompat;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * Favourite items and tags of the item browser, shared by both screens. They are kept in
 * config/tacz_refit/favorites.json in the game directory, so they last across screens and
 * restarts. An item favourite is told apart by item id plus portable NBT.
 */
final class FavoriteBrowserStore {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "favorites.json";

    /**
     * The file the favourites below were read from; another game directory reads its own file.
     */
    private static Path loadedFrom;
    private static final Set<String> ITEM_KEYS = new LinkedHashSet<>();
    private static final Set<String> TAG_IDS = new LinkedHashSet<>();

    private FavoriteBrowserStore() {
    }

    /**
     * The browser's modes, cycled in declaration order.
     */
    enum Mode {
        ITEMS("Items", "Search items, @mod"),
        TAGS("Tags", "Search tags, #tag"),
        FAVORITES("Favorites", "Search favorites");

        private final String label;
        private final String searchHint;

        Mode(String label, String searchHint) {
            this.label = label;
            this.searchHint = searchHint;
        }

        String label() {
            return this.label;
        }

        String searchHint() {
            return this.searchHint;
        }

        Mode next() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    /**
     * A favourite resolved against the screen's lists: a tag id, or else an item stack.
     */
    record Entry(ItemStack stack, ResourceLocation tagId) {
        boolean isTag() {
            return this.tagId != null;
        }
    }

    /**
     * Favourites in the order they were added, each resolved against the given items and tags.
     * Favourites the lists do not hold are left out but stay saved.
     */
    static List<Entry> entries(List<ItemStack> items, List<ResourceLocation> tags) {
        load();
        List<Entry> entries = new ArrayList<>();
        for (String key : ITEM_KEYS) {
            items.stream()
                    .filter(stack -> key.equals(itemKey(stack)))
                    .findFirst()
                    .ifPresent(stack -> entries.add(new Entry(stack, null)));
        }
        for (String tagId : TAG_IDS) {
            tags.stream()
                    .filter(tag -> tag.toString().equals(tagId))
                    .findFirst()
                    .ifPresent(tag -> entries.add(new Entry(ItemStack.EMPTY, tag)));
        }
        return entries;
    }

    static boolean isItemFavorite(ItemStack stack) {
        load();
        return ITEM_KEYS.contains(itemKey(stack));
    }

    static boolean isTagFavorite(ResourceLocation tagId) {
        load();
        return TAG_IDS.contains(tagId.toString());
    }

    static void toggleItem(ItemStack stack) {
        load();
        String key = itemKey(stack);
        if (!ITEM_KEYS.remove(key)) {
            ITEM_KEYS.add(key);
        }
        save();
    }

    static void toggleTag(ResourceLocation tagId) {
        load();
        if (!TAG_IDS.remove(tagId.toString())) {
            TAG_IDS.add(tagId.toString());
        }
        save();
    }

    /**
     * "id|nbt", with an empty NBT part for a stack without portable NBT.
     */
    private static String itemKey(ItemStack stack) {
        CompoundTag portableTag = StackCompat.getPortableTag(stack);
        return RegistryCompat.getItemId(stack.getItem()) + "|" + (portableTag == null ? "" : portableTag.toString());
    }

    private static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve("tacz_refit").resolve(FILE_NAME);
    }

    /**
     * Reads the file once per game directory. A missing or unreadable file means no favourites.
     */
    private static void load() {
        Path path = file();
        if (path.equals(loadedFrom)) {
            return;
        }
        loadedFrom = path;
        ITEM_KEYS.clear();
        TAG_IDS.clear();
        if (!Files.exists(path)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            FavoritesFile file = GSON.fromJson(reader, FavoritesFile.class);
            if (file != null) {
                ITEM_KEYS.addAll(file.items);
                TAG_IDS.addAll(file.tags);
            }
        } catch (IOException | JsonSyntaxException exception) {
            LOGGER.warn("Failed to read TACZ Refit favorites at {}", path, exception);
        }
    }

    private static void save() {
        Path path = file();
        FavoritesFile file = new FavoritesFile();
        file.items.addAll(ITEM_KEYS);
        file.tags.addAll(TAG_IDS);
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(file, writer);
            }
        } catch (IOException exception) {
            LOGGER.warn("Failed to save TACZ Refit favorites at {}", path, exception);
        }
    }

    private static class FavoritesFile {
        List<String> items = new ArrayList<>();
        List<String> tags = new ArrayList<>();
    }
}
