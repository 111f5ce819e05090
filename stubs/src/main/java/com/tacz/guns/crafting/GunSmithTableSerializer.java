// Stand-in for TaCZ's gunsmith-table recipe serializer: reads "materials" and "result" from recipe JSON.
package com.tacz.guns.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.builder.AttachmentItemBuilder;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.item.AmmoItem;
import com.tacz.guns.item.AttachmentItem;
import com.tacz.guns.item.ModernKineticGunItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;

/**
 * Only JSON reading is defined here, though Minecraft's RecipeSerializer also encodes recipes for
 * sending over the network.
 */
public final class GunSmithTableSerializer implements RecipeSerializer<GunSmithTableRecipe> {
    /**
     * Reads {"materials": [{"item": ingredient, "count": n}], "result": {"type": gun|attachment|ammo,
     * "id", "count", "nbt"}}. An ingredient is {"item": id}, {"tag": id}, {"type": "tacz:nbt",
     * "items": id, "nbt": SNBT text or object}.
     * An unknown item fails the recipe; an unknown tag gives an input that matches nothing.
     */
    @Override
    public GunSmithTableRecipe fromJson(ResourceLocation recipeId, JsonObject json) {
        List<GunSmithTableIngredient> inputs = new ArrayList<>();
        if (json.has("materials")) {
            for (JsonElement element : json.getAsJsonArray("materials")) {
                JsonObject material = element.getAsJsonObject();
                if (!material.has("item")) {
                    throw new JsonParseException("Material without item in " + recipeId);
                }
                int count = material.has("count") ? material.get("count").getAsInt() : 1;
                inputs.add(new GunSmithTableIngredient(readIngredient(material.get("item")), Math.max(1, count)));
            }
        }
        if (!json.has("result") || !json.get("result").isJsonObject()) {
            throw new JsonParseException("Recipe " + recipeId + " has no result");
        }
        JsonObject result = json.getAsJsonObject("result");
        String type = result.get("type").getAsString();
        ResourceLocation id = parseId(result.get("id").getAsString());
        int count = result.has("count") ? Math.max(1, result.get("count").getAsInt()) : 1;
        CompoundTag nbt = result.has("nbt") ? readNbt(result.get("nbt")) : null;
        ItemStack output = switch (type) {
            case "gun" -> GunItemBuilder.create().setId(id).setCount(count).build();
            case "attachment" -> AttachmentItemBuilder.create().setId(id).setCount(count).build();
            case "ammo" -> AmmoItemBuilder.create().setId(id).setCount(count).build();
            default -> throw new JsonParseException("Unknown gunsmith result type " + type + " in " + recipeId);
        };
        if (nbt != null && !nbt.isEmpty()) {
            // The extra data goes under the id, so the id key always names the result.
            String idKey = switch (type) {
                case "gun" -> ModernKineticGunItem.GUN_ID_TAG;
                case "attachment" -> AttachmentItem.ATTACHMENT_ID_TAG;
                default -> AmmoItem.AMMO_ID_TAG;
            };
            CompoundTag merged = nbt.copy();
            merged.putString(idKey, id.toString());
            output.set(DataComponents.CUSTOM_DATA, CustomData.of(merged));
        }
        return new GunSmithTableRecipe(output, inputs);
    }

    private static Ingredient readIngredient(JsonElement element) {
        if (!element.isJsonObject()) {
            throw new JsonParseException("Ingredient is not an object: " + element);
        }
        JsonObject object = element.getAsJsonObject();
        if (object.has("type") && "tacz:nbt".equals(object.get("type").getAsString())) {
            CompoundTag nbt = object.has("nbt") ? readNbt(object.get("nbt")) : null;
            JsonElement items = object.get("items");
            if (items == null) {
                throw new JsonParseException("tacz:nbt ingredient without items");
            }
            return Ingredient.ofCustomData(item(items.getAsString()), nbt);
        }
        if (object.has("tag")) {
            return Ingredient.of(TagKey.create(Registries.ITEM, parseId(object.get("tag").getAsString())));
        }
        if (object.has("item")) {
            return Ingredient.of(item(object.get("item").getAsString()));
        }
        throw new JsonParseException("Ingredient needs item, tag or type tacz:nbt: " + object);
    }

    private static Item item(String id) {
        ResourceLocation itemId = parseId(id);
        return BuiltInRegistries.ITEM.getOptional(itemId)
                .orElseThrow(() -> new JsonParseException("Unknown item '" + itemId + "'"));
    }

    private static ResourceLocation parseId(String text) {
        ResourceLocation id = ResourceLocation.tryParse(text);
        if (id == null) {
            throw new JsonParseException("Invalid id '" + text + "'");
        }
        return id;
    }

    /** SNBT text, or a JSON object turned into SNBT (whole numbers as ints, others as doubles). */
    private static CompoundTag readNbt(JsonElement element) {
        String snbt = element.isJsonPrimitive() ? element.getAsString() : toSnbt(element);
        try {
            return TagParser.parseTag(snbt);
        } catch (CommandSyntaxException exception) {
            throw new JsonParseException("Invalid NBT '" + snbt + "': " + exception.getMessage());
        }
    }

    private static String toSnbt(JsonElement element) {
        if (element.isJsonObject()) {
            StringBuilder builder = new StringBuilder("{");
            boolean first = true;
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (!first) {
                    builder.append(',');
                }
                first = false;
                builder.append(quote(entry.getKey())).append(':').append(toSnbt(entry.getValue()));
            }
            return builder.append('}').toString();
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            StringBuilder builder = new StringBuilder("[");
            for (int i = 0; i < array.size(); i++) {
                if (i > 0) {
                    builder.append(',');
                }
                builder.append(toSnbt(array.get(i)));
            }
            return builder.append(']').toString();
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean() ? "1b" : "0b";
            }
            if (primitive.isNumber()) {
                double value = primitive.getAsDouble();
                if (value == Math.rint(value) && Math.abs(value) <= Integer.MAX_VALUE) {
                    return Integer.toString((int) value);
                }
                if (value == Math.rint(value) && Math.abs(value) < 9.0E18D) {
                    return Long.toString((long) value) + "L";
                }
                return Double.toString(value) + "d";
            }
            return quote(primitive.getAsString());
        }
        throw new JsonParseException("Cannot turn JSON null into NBT");
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
