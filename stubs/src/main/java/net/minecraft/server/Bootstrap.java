// Stand-in for Minecraft's Bootstrap: registers the host's items and loads the host content (names, tags, TaCZ index, creative tabs) once.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.builder.AttachmentItemBuilder;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.init.ModItems;
import com.tacz.guns.init.ModRecipe;
import com.tacz.guns.resource.CommonAssetsManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Bootstrap {
    /** The classpath folder holding the host content. */
    public static final String HOST_ROOT = "tacz_host/";
    /** The classpath folder of the built-in data pack (pack.mcmeta and data/). */
    public static final String HOST_PACK_ROOT = HOST_ROOT + "pack/";

    private static final Logger LOGGER = LoggerFactory.getLogger(Bootstrap.class);
    private static final String ITEMS_FILE = HOST_ROOT + "items.json";
    private static final String TACZ_INDEX_FILE = HOST_ROOT + "tacz_index.json";

    private static volatile boolean bootstrapped;

    private Bootstrap() {
    }

    /**
     * Loads the host content on the first call; later calls do nothing. Reads tacz_host/items.json
     * (vanilla item and enchantment names, item tags to load, creative tabs, language entries) and
     * tacz_host/tacz_index.json (TaCZ guns, attachments and ammo, their data files and names).
     */
    public static synchronized void bootStrap() {
        // The flag is set only after every step below succeeds, so a call made after a failed load
        // starts the whole registration again.
        if (bootstrapped) {
            return;
        }
        // The items named in code first (vanilla, then TaCZ's); items.json registers the rest.
        Objects.requireNonNull(Items.AIR);
        ModItems.init();
        ModRecipe.init();

        Map<String, String> lang = new LinkedHashMap<>();
        JsonObject items = readJson(ITEMS_FILE);
        JsonObject taczIndex = readJson(TACZ_INDEX_FILE);
        // Minecraft's bootStrap builds its registries in code and reads no such files; this stub
        // needs both JSON files and fails at once without them.
        if (items == null || taczIndex == null) {
            throw new IllegalStateException("Host content missing from the classpath: " + ITEMS_FILE + ", " + TACZ_INDEX_FILE);
        }

        addLang(lang, items);
        for (JsonElement element : array(items, "items")) {
            registerItem(element.getAsJsonObject(), lang);
        }
        for (JsonElement element : array(items, "enchantments")) {
            registerEnchantment(element.getAsJsonObject(), lang);
        }
        loadItemTags(array(items, "item_tags"));

        addLang(lang, taczIndex);
        // Each data file path in the index is read relative to tacz_host/pack/data/, and a file
        // that is not there reaches the loader as null.
        CommonAssetsManager.loadIndex(taczIndex, path -> readJson(HOST_PACK_ROOT + "data/" + path));

        // Names are injected only after both files and all item and enchantment entries have added
        // theirs; a key in tacz_index.json replaces the same key from items.json, since it is put
        // into the map later.
        Language.inject(Language.fromMap(lang));

        List<CreativeModeTab> tabs = new ArrayList<>();
        for (JsonElement element : array(items, "creative_tabs")) {
            tabs.add(buildTab(element.getAsJsonObject()));
        }
        CreativeModeTabs.setTabs(tabs);

        bootstrapped = true;
        LOGGER.info("Host content loaded: {} items, {} item tags, {} guns, {} attachments, {} ammo",
                BuiltInRegistries.ITEM.keySet().size(), BuiltInRegistries.ITEM.getTagNames().count(),
                TimelessAPI.getAllCommonGunIndex().size(), TimelessAPI.getAllCommonAttachmentIndex().size(),
                TimelessAPI.getAllCommonAmmoIndex().size());
    }

    // An item already registered in code only gets its name; any other id becomes a plain item.
    private static void registerItem(JsonObject entry, Map<String, String> lang) {
        ResourceLocation id = ResourceLocation.parse(entry.get("id").getAsString());
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties()));
        }
        if (entry.has("name")) {
            lang.put(BuiltInRegistries.ITEM.get(id).getDescriptionId(), entry.get("name").getAsString());
        }
    }

    private static void registerEnchantment(JsonObject entry, Map<String, String> lang) {
        ResourceLocation id = ResourceLocation.parse(entry.get("id").getAsString());
        String key = "enchantment." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        int maxLevel = entry.has("max_level") ? entry.get("max_level").getAsInt() : 1;
        boolean curse = entry.has("curse") && entry.get("curse").getAsBoolean();
        if (!Enchantments.REGISTRY.containsKey(id)) {
            Enchantments.REGISTRY.register(id, new Enchantment(key, maxLevel, curse));
        }
        if (entry.has("name")) {
            lang.put(key, entry.get("name").getAsString());
        }
    }

    /**
     * Reads each listed tag from the pack's data/<ns>/tags/item/<path>.json. Values are item ids
     * or "#tag" references; unknown items are skipped with a warning.
     */
    private static void loadItemTags(JsonArray tagIds) {
        Map<ResourceLocation, List<String>> rawTags = new LinkedHashMap<>();
        for (JsonElement element : tagIds) {
            ResourceLocation tagId = ResourceLocation.parse(element.getAsString());
            String path = HOST_PACK_ROOT + "data/" + tagId.getNamespace() + "/tags/item/" + tagId.getPath() + ".json";
            JsonObject json = readJson(path);
            if (json == null) {
                throw new IllegalStateException("Missing item tag file " + path);
            }
            List<String> values = new ArrayList<>();
            for (JsonElement value : array(json, "values")) {
                values.add(value.getAsString());
            }
            rawTags.put(tagId, values);
        }
        Map<TagKey<Item>, List<Holder<Item>>> bound = new LinkedHashMap<>();
        for (ResourceLocation tagId : rawTags.keySet()) {
            Set<ResourceLocation> members = new LinkedHashSet<>();
            // The visiting set holds only the tags on the current chain, so a cycle such as a
            // listing #b while b lists #a stops instead of recursing without end; members is a
            // set, so an item reached along two chains is kept once.
            resolveTag(tagId, rawTags, members, new HashSet<>());
            List<Holder<Item>> holders = new ArrayList<>();
            for (ResourceLocation member : members) {
                BuiltInRegistries.ITEM.getHolder(member).ifPresent(holders::add);
            }
            bound.put(TagKey.create(Registries.ITEM, tagId), holders);
        }
        ((MappedRegistry<Item>) BuiltInRegistries.ITEM).bindTags(bound);
    }

    private static void resolveTag(ResourceLocation tagId, Map<ResourceLocation, List<String>> rawTags,
            Set<ResourceLocation> members, Set<ResourceLocation> visiting) {
        if (!visiting.add(tagId)) {
            return;
        }
        // A #reference to a tag that item_tags does not list gives no members and logs no warning,
        // unlike an unknown item id.
        for (String value : rawTags.getOrDefault(tagId, List.of())) {
            if (value.startsWith("#")) {
                ResourceLocation reference = ResourceLocation.tryParse(value.substring(1));
                if (reference != null) {
                    resolveTag(reference, rawTags, members, visiting);
                }
            } else {
                ResourceLocation itemId = ResourceLocation.tryParse(value);
                if (itemId != null && BuiltInRegistries.ITEM.containsKey(itemId)) {
                    members.add(itemId);
                } else {
                    LOGGER.warn("Item tag {} names unknown item {}", tagId, value);
                }
            }
        }
        visiting.remove(tagId);
    }

    /**
     * A tab is {"id", "items": [...]}; an item entry is an item id, {"item", "stored_enchantments":
     * {id: level}}, or {"all": "guns"|"attachments"|"ammo"} for every indexed one.
     */
    private static CreativeModeTab buildTab(JsonObject tab) {
        List<ItemStack> stacks = new ArrayList<>();
        for (JsonElement element : array(tab, "items")) {
            if (element.isJsonPrimitive()) {
                stacks.add(new ItemStack(knownItem(element.getAsString())));
                continue;
            }
            JsonObject entry = element.getAsJsonObject();
            if (entry.has("all")) {
                String kind = entry.get("all").getAsString();
                switch (kind) {
                    case "guns" -> TimelessAPI.getAllCommonGunIndex().forEach(
                            gun -> stacks.add(GunItemBuilder.create().setId(gun.getKey()).build()));
                    case "attachments" -> TimelessAPI.getAllCommonAttachmentIndex().forEach(
                            attachment -> stacks.add(AttachmentItemBuilder.create().setId(attachment.getKey()).build()));
                    case "ammo" -> TimelessAPI.getAllCommonAmmoIndex().forEach(
                            ammo -> stacks.add(AmmoItemBuilder.create().setId(ammo.getKey()).build()));
                    default -> throw new JsonParseException("Unknown creative tab filler " + kind);
                }
            } else {
                stacks.add(storedEnchantmentStack(entry));
            }
        }
        return new CreativeModeTab(stacks);
    }

    private static ItemStack storedEnchantmentStack(JsonObject entry) {
        ItemStack stack = new ItemStack(knownItem(entry.get("item").getAsString()));
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (Map.Entry<String, JsonElement> enchantment : entry.getAsJsonObject("stored_enchantments").entrySet()) {
            ResourceLocation id = ResourceLocation.parse(enchantment.getKey());
            Holder<Enchantment> holder = Enchantments.REGISTRY.getHolder(id)
                    .orElseThrow(() -> new JsonParseException("Unknown enchantment " + id));
            enchantments.set(holder, enchantment.getValue().getAsInt());
        }
        stack.set(DataComponents.STORED_ENCHANTMENTS, enchantments.toImmutable());
        return stack;
    }

    private static Item knownItem(String id) {
        ResourceLocation itemId = ResourceLocation.parse(id);
        return BuiltInRegistries.ITEM.getOptional(itemId)
                .orElseThrow(() -> new JsonParseException("Unknown item " + itemId));
    }

    private static void addLang(Map<String, String> lang, JsonObject source) {
        if (source.has("lang") && source.get("lang").isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : source.getAsJsonObject("lang").entrySet()) {
                lang.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : new JsonArray();
    }

    /** The JSON object of a classpath file, or null when there is no such file. */
    private static JsonObject readJson(String path) {
        InputStream stream = Bootstrap.class.getClassLoader().getResourceAsStream(path);
        if (stream == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new UncheckedIOException("Cannot read host file " + path, exception);
        }
    }
}
