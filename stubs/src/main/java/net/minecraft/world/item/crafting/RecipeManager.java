// Stand-in for Minecraft's RecipeManager: loads the recipe JSON of every pack and lists recipes by type.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    private static final String RECIPE_FOLDER = "recipe";
    private static final String CONDITIONS_KEY = "neoforge:conditions";
    // Mods the host reports as loaded, for neoforge:mod_loaded conditions.
    private static final Set<String> LOADED_MODS = Set.of("minecraft", "neoforge", "tacz", "tacz_refit");
    private static final Map<ResourceLocation, RecipeSerializer<?>> SERIALIZERS = new ConcurrentHashMap<>();

    private volatile Map<ResourceLocation, RecipeHolder<?>> byName = Map.of();

    /** Stand-in member: the serializer that reads recipes whose "type" is the given id. */
    public static void registerSerializer(ResourceLocation type, RecipeSerializer<?> serializer) {
        SERIALIZERS.put(type, serializer);
    }

    /**
     * Stand-in member: replaces every recipe with those of the manager's packs. Each
     * "ns:recipe/<path>.json" becomes recipe "ns:<path>"; the manager gives the top pack's file per
     * id. Recipes whose neoforge:conditions fail, whose type has no serializer, or whose JSON is
     * malformed are skipped; a file that cannot be read throws UncheckedIOException.
     */
    public void reload(ResourceManager manager) {
        Bootstrap.bootStrap();
        Map<ResourceLocation, Resource> files = new TreeMap<>(
                manager.listResources(RECIPE_FOLDER, id -> id.getPath().endsWith(".json")));
        Map<ResourceLocation, RecipeHolder<?>> loaded = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> file : files.entrySet()) {
            ResourceLocation fileId = file.getKey();
            String path = fileId.getPath();
            ResourceLocation recipeId = ResourceLocation.fromNamespaceAndPath(fileId.getNamespace(),
                    path.substring(RECIPE_FOLDER.length() + 1, path.length() - ".json".length()));
            JsonElement json;
            try (Reader reader = file.getValue().openAsReader()) {
                JsonReader jsonReader = new JsonReader(reader);
                jsonReader.setLenient(true);
                json = JsonParser.parseReader(jsonReader);
            } catch (IOException exception) {
                throw new UncheckedIOException("Couldn't read recipe " + recipeId + " from " + fileId, exception);
            } catch (JsonParseException exception) {
                LOGGER.error("Parsing error loading recipe {}", recipeId, exception);
                continue;
            }
            try {
                RecipeHolder<?> holder = parse(recipeId, json);
                if (holder != null) {
                    loaded.put(recipeId, holder);
                }
            } catch (JsonParseException | IllegalArgumentException | IllegalStateException exception) {
                LOGGER.error("Parsing error loading recipe {}", recipeId, exception);
            }
        }
        this.byName = Collections.unmodifiableMap(loaded);
        LOGGER.info("Loaded {} recipes", loaded.size());
    }

    private static RecipeHolder<?> parse(ResourceLocation recipeId, JsonElement element) {
        if (!element.isJsonObject()) {
            throw new JsonParseException("Recipe is not a JSON object");
        }
        JsonObject json = element.getAsJsonObject();
        if (json.has(CONDITIONS_KEY) && !conditionsHold(json.get(CONDITIONS_KEY))) {
            LOGGER.debug("Skipping recipe {}: conditions not met", recipeId);
            return null;
        }
        if (!json.has("type") || !json.get("type").isJsonPrimitive()) {
            throw new JsonParseException("Recipe has no type");
        }
        ResourceLocation type = ResourceLocation.tryParse(json.get("type").getAsString());
        RecipeSerializer<?> serializer = type == null ? null : SERIALIZERS.get(type);
        if (serializer == null) {
            // The stand-in reads only the recipe types registered with it; others are ignored.
            LOGGER.debug("Skipping recipe {} of unhandled type {}", recipeId, json.get("type").getAsString());
            return null;
        }
        return new RecipeHolder<>(recipeId, serializer.fromJson(recipeId, json));
    }

    private static boolean conditionsHold(JsonElement conditions) {
        if (conditions.isJsonArray()) {
            for (JsonElement condition : conditions.getAsJsonArray()) {
                if (!conditionHolds(condition)) {
                    return false;
                }
            }
            return true;
        }
        return conditionHolds(conditions);
    }

    // The NeoForge condition types a datapack may use; an unknown type holds.
    private static boolean conditionHolds(JsonElement element) {
        if (!element.isJsonObject()) {
            throw new JsonParseException("Condition is not a JSON object: " + element);
        }
        JsonObject condition = element.getAsJsonObject();
        String type = condition.has("type") ? condition.get("type").getAsString() : "";
        switch (type) {
            case "neoforge:false":
                return false;
            case "neoforge:true":
                return true;
            case "neoforge:not":
                return !conditionHolds(condition.get("value"));
            case "neoforge:and":
                return conditionsHold(arrayOrEmpty(condition, "values"));
            case "neoforge:or":
                for (JsonElement value : arrayOrEmpty(condition, "values")) {
                    if (conditionHolds(value)) {
                        return true;
                    }
                }
                return false;
            case "neoforge:mod_loaded":
                return LOADED_MODS.contains(condition.get("modid").getAsString());
            case "neoforge:item_exists":
                ResourceLocation itemId = ResourceLocation.tryParse(condition.get("item").getAsString());
                return itemId != null && BuiltInRegistries.ITEM.containsKey(itemId);
            default:
                return true;
        }
    }

    private static JsonArray arrayOrEmpty(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : new JsonArray();
    }

    /** Stand-in member: replaces every recipe with the given ones. */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        Map<ResourceLocation, RecipeHolder<?>> replaced = new LinkedHashMap<>();
        for (RecipeHolder<?> recipe : recipes) {
            replaced.put(recipe.id(), recipe);
        }
        this.byName = Collections.unmodifiableMap(replaced);
    }

    /** The recipes of the type, in recipe id order. */
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> result = new ArrayList<>();
        for (RecipeHolder<?> holder : byName.values()) {
            if (holder.value().getType() == type) {
                result.add((RecipeHolder<T>) holder);
            }
        }
        return result;
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return byName.values();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }
}
