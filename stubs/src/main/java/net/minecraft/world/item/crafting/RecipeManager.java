// Stand-in for Minecraft's RecipeManager: loads the recipe JSON of every pack and lists recipes by type.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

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

    // A neoforge:false condition in the list fails the recipe; other condition types hold.
    private static boolean conditionsHold(JsonElement conditions) {
        for (JsonElement condition : conditions.getAsJsonArray()) {
            if ("neoforge:false".equals(condition.getAsJsonObject().get("type").getAsString())) {
                return false;
            }
        }
        return true;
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
}
