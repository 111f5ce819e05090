/*
 * Reads weapon and attachment stat values out of the gun-mod JSON data, reduces submitted edits to
 * the fields that really change, and writes merged JSON copies into a datapack. createSnapshot and
 * normalizeOverride both obtain base JSON through loadBaseData, which walks the server resource
 * stack past this mod's own generated pack and otherwise serializes the loaded index data;
 * readValues then turns that JSON into one number per catalog field. writeOverrideResources
 * deep-copies the same base JSON, writes the edited values back through applyValues and saves it
 * to a file. Ammo is never handled, since resolveDataId yields no data id for it. No mutable state
 * is shared; every member is static.
 */
package de.quavato.taczrefit.stats;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.mojang.logging.LogUtils;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.resource.CommonAssetsManager;

import de.quavato.taczrefit.recipe.RecipeCategory;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;

import org.slf4j.Logger;

public final class TaczStatDataService {

	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * Matched case-insensitively by isGeneratedResource, as the whole pack id, as its last path
	 * segment, or after "file/", so files written by writeOverrideResources are never read back as
	 * base data.
	 */
	private static final String GENERATED_PACK_ID = "tacz_refit";

	private TaczStatDataService() {
	}

	/**
	 * Base values come from the source JSON; current values start as a copy of them and are then
	 * overlaid with the sanitized existing override, so fields the override lacks keep their base
	 * value. A null override makes current equal base. The result is empty for AMMO or when no
	 * base JSON can be found.
	 */
	public static Optional<StatSnapshot> createSnapshot(MinecraftServer server, RecipeCategory category,
			ResourceLocation entryId, EditableStatOverride existingOverride) {
		if (category == RecipeCategory.AMMO) {
			return Optional.empty();
		}

		Optional<JsonObject> baseJson = loadBaseData(server, category, entryId);
		if (baseJson.isEmpty()) {
			return Optional.empty();
		}

		LinkedHashMap<String, Double> baseValues = readValues(category, baseJson.get());
		LinkedHashMap<String, Double> currentValues = new LinkedHashMap<>(baseValues);
		if (existingOverride != null) {
			currentValues.putAll(StatFieldCatalog.sanitize(category, existingOverride.values()));
		}
		return Optional.of(new StatSnapshot(baseValues, currentValues));
	}

	/**
	 * Keeps only submitted fields that differ from base by more than the field's tolerance.
	 * Example with one decimal (tolerance 0.05) and base 10.0: 10.04 is dropped, 10.1 is kept.
	 * When base data cannot be loaded, baseValues is empty and every sanitized value is kept.
	 */
	public static EditableStatOverride normalizeOverride(MinecraftServer server, RecipeCategory category,
			ResourceLocation entryId, Map<String, Double> submittedValues) {
		Map<String, Double> sanitized = StatFieldCatalog.sanitize(category, submittedValues);
		Map<String, Double> baseValues = loadBaseData(server, category, entryId)
				.map(json -> readValues(category, json))
				.orElseGet(LinkedHashMap::new);

		LinkedHashMap<String, Double> changedValues = new LinkedHashMap<>();
		// Walking the catalog rather than the submitted map fixes the result order and ignores
		// keys that are not catalog fields for this category.
		for (StatFieldDefinition field : StatFieldCatalog.fieldsFor(category)) {
			Double value = sanitized.get(field.key());
			if (value == null) {
				continue;
			}
			Double baseValue = baseValues.get(field.key());
			if (baseValue == null || Math.abs(value - baseValue) > comparisonEpsilon(field)) {
				changedValues.put(field.key(), value);
			}
		}
		return new EditableStatOverride(category, entryId, changedValues);
	}

	/**
	 * Overrides without values are skipped, so no file is written or removed for them. Entries
	 * whose data cannot be resolved are logged and skipped, but an IOException from creating
	 * folders or writing stops the loop and leaves later overrides unwritten. Existing files at
	 * the target path are truncated and replaced.
	 */
	public static void writeOverrideResources(MinecraftServer server, Path datapackRoot,
			Iterable<EditableStatOverride> overrides) throws IOException {
		for (EditableStatOverride override : overrides) {
			if (override.values().isEmpty()) {
				continue;
			}

			Optional<ResourceLocation> dataId = resolveDataId(override.category(), override.entryId());
			Optional<JsonObject> baseData = loadBaseData(server, override.category(), override.entryId());
			if (dataId.isEmpty() || baseData.isEmpty()) {
				LOGGER.warn("Could not resolve TACZ data for stat override {}", override.key());
				continue;
			}

			// Base data is read again here from non-generated packs, so values are applied to the
			// unmodified JSON rather than to an earlier output.
			JsonObject mergedData = applyValues(override.category(), baseData.get(), override.values());
			// dataFolder already starts with "data/", so the file lands at
			// data/<namespace>/data/guns/<path>.json or
			// data/<namespace>/data/attachments/<path>.json, mirroring the resource id built in
			// loadBaseData.
			Path output = datapackRoot
					.resolve("data")
					.resolve(dataId.get().getNamespace())
					.resolve(dataFolder(override.category()))
					.resolve(dataId.get().getPath() + ".json");
			Files.createDirectories(output.getParent());
			try (Writer writer = Files.newBufferedWriter(output)) {
				CommonAssetsManager.GSON.toJson(mergedData, writer);
			}
		}
	}

	/**
	 * Looks up the gun or attachment index and takes the data id its pojo points to; empty when
	 * the index is missing or for AMMO.
	 */
	public static Optional<ResourceLocation> resolveDataId(RecipeCategory category, ResourceLocation entryId) {
		return switch (category) {
			case WEAPONS -> TimelessAPI.getCommonGunIndex(entryId).map(index -> index.getPojo().getData());
			case ATTACHMENTS -> TimelessAPI.getCommonAttachmentIndex(entryId).map(index -> index.getPojo().getData());
			case AMMO -> Optional.empty();
		};
	}

	/**
	 * The first resource in the walk that parses to a JSON object wins; non-object results are
	 * skipped and read failures are logged, and both move on to the next lower pack.
	 */
	private static Optional<JsonObject> loadBaseData(MinecraftServer server, RecipeCategory category, ResourceLocation entryId) {
		Optional<ResourceLocation> dataId = resolveDataId(category, entryId);
		if (dataId.isEmpty()) {
			return Optional.empty();
		}

		ResourceLocation resourceId = ResourceLocation.fromNamespaceAndPath(
				dataId.get().getNamespace(), dataFolder(category) + "/" + dataId.get().getPath() + ".json");
		List<Resource> stack = server.getResourceManager().getResourceStack(resourceId);
		// Walk from the top-most pack down, ignoring this mod's own generated pack so the unmodified data is used.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Resource resource = stack.get(i);
			if (isGeneratedResource(resource)) {
				continue;
			}
			try (Reader reader = resource.openAsReader()) {
				JsonReader jsonReader = new JsonReader(reader);
				// Lenient mode lets pack files with non-strict JSON, such as comments, still
				// parse.
				jsonReader.setLenient(true);
				JsonElement parsed = JsonParser.parseReader(jsonReader);
				if (parsed.isJsonObject()) {
					return Optional.of(parsed.getAsJsonObject());
				}
			} catch (IOException | RuntimeException exception) {
				LOGGER.warn("Failed to read TACZ source data {} from {}", resourceId, resource.sourcePackId(), exception);
			}
		}

		// Reached when no pack supplies a usable file, including when the only copy is this mod's
		// generated one.
		return serializeLoadedData(category, entryId);
	}

	/**
	 * Converts the in-memory gun or attachment data to a JSON tree with the mod's shared Gson;
	 * empty when the index is missing or the tree is not an object.
	 */
	private static Optional<JsonObject> serializeLoadedData(RecipeCategory category, ResourceLocation entryId) {
		JsonElement fallback = switch (category) {
			case WEAPONS -> TimelessAPI.getCommonGunIndex(entryId)
					.map(index -> CommonAssetsManager.GSON.toJsonTree(index.getGunData()))
					.orElse(null);
			case ATTACHMENTS -> TimelessAPI.getCommonAttachmentIndex(entryId)
					.map(index -> CommonAssetsManager.GSON.toJsonTree(index.getData()))
					.orElse(null);
			case AMMO -> null;
		};
		return fallback != null && fallback.isJsonObject() ? Optional.of(fallback.getAsJsonObject()) : Optional.empty();
	}

	private static boolean isGeneratedResource(Resource resource) {
		String sourceId = resource.sourcePackId().toLowerCase(Locale.ROOT);
		return sourceId.equals(GENERATED_PACK_ID)
				|| sourceId.endsWith("/" + GENERATED_PACK_ID)
				|| sourceId.endsWith("\\" + GENERATED_PACK_ID)
				|| sourceId.contains("file/" + GENERATED_PACK_ID);
	}

	/**
	 * Any non-weapon category maps to the attachment folder; callers only reach this after
	 * resolveDataId found an id, which rules out AMMO.
	 */
	private static String dataFolder(RecipeCategory category) {
		return category == RecipeCategory.WEAPONS ? "data/guns" : "data/attachments";
	}

	/**
	 * Every catalog field gets an entry, passed through the field's own sanitize. Missing or
	 * non-numeric values default to 0, except attachment keys ending in ".multiplier", which
	 * default to 1.0. Effective range and recoil are derived from curves and keyframes rather than
	 * read from a single number.
	 */
	private static LinkedHashMap<String, Double> readValues(RecipeCategory category, JsonObject root) {
		LinkedHashMap<String, Double> values = new LinkedHashMap<>();
		for (StatFieldDefinition field : StatFieldCatalog.fieldsFor(category)) {
			double fallback = category == RecipeCategory.ATTACHMENTS && field.key().endsWith(".multiplier") ? 1.0D : 0.0D;
			double value;
			if (category == RecipeCategory.WEAPONS && field.key().equals("effective_range")) {
				value = readEffectiveRange(root);
			} else if (category == RecipeCategory.WEAPONS && field.key().equals("recoil.pitch")) {
				value = readRecoilPeak(root, "pitch");
			} else if (category == RecipeCategory.WEAPONS && field.key().equals("recoil.yaw")) {
				value = readRecoilPeak(root, "yaw");
			} else {
				value = readNumberPath(root, jsonPath(category, field.key()), fallback);
			}
			values.put(field.key(), field.sanitize(value));
		}
		return values;
	}

	/**
	 * Damage, effective range and recoil rewrite whole structures so dependent values stay
	 * proportional; every other key is written at its mapped path, with integer fields rounded.
	 */
	private static JsonObject applyValues(RecipeCategory category, JsonObject base, Map<String, Double> values) {
		JsonObject result = base.deepCopy();
		Map<String, Double> sanitized = StatFieldCatalog.sanitize(category, values);
		for (Map.Entry<String, Double> entry : sanitized.entrySet()) {
			String key = entry.getKey();
			double value = entry.getValue();
			if (category == RecipeCategory.WEAPONS && key.equals("damage")) {
				applyDamage(result, value);
			} else if (category == RecipeCategory.WEAPONS && key.equals("effective_range")) {
				applyEffectiveRange(result, value);
			} else if (category == RecipeCategory.WEAPONS && key.equals("recoil.pitch")) {
				applyRecoilPeak(result, "pitch", value);
			} else if (category == RecipeCategory.WEAPONS && key.equals("recoil.yaw")) {
				applyRecoilPeak(result, "yaw", value);
			} else {
				setNumberPath(result, jsonPath(category, key), value, isIntegerField(key));
			}
		}
		return result;
	}

	/**
	 * Attachment keys are already dotted paths and pass through unchanged; unmapped weapon keys
	 * are used as the path as they are.
	 */
	private static String jsonPath(RecipeCategory category, String key) {
		if (category != RecipeCategory.WEAPONS) {
			return key;
		}
		return switch (key) {
			case "damage" -> "bullet.damage";
			case "head_shot_multiplier" -> "bullet.extra_damage.head_shot_multiplier";
			case "armor_ignore" -> "bullet.extra_damage.armor_ignore";
			case "bullet_speed" -> "bullet.speed";
			case "bullet_life" -> "bullet.life";
			case "bullet_amount" -> "bullet.bullet_amount";
			case "gravity" -> "bullet.gravity";
			case "knockback" -> "bullet.knockback";
			case "friction" -> "bullet.friction";
			case "pierce" -> "bullet.pierce";
			default -> key;
		};
	}

	/**
	 * Sets bullet.damage and scales each numeric "damage" in the falloff curve by target/previous.
	 * Example: previous 10, target 15 gives ratio 1.5, so curve damages 10 and 6 become 15 and 9.
	 * If the previous damage is about zero, each curve damage is set to the target instead.
	 */
	private static void applyDamage(JsonObject root, double targetDamage) {
		// Falling back to the target itself makes the ratio 1 when bullet.damage is missing,
		// leaving the curve unchanged unless the target is about zero.
		double previousDamage = readNumberPath(root, "bullet.damage", targetDamage);
		setNumberPath(root, "bullet.damage", targetDamage, false);

		JsonArray curve = getArrayPath(root, "bullet.extra_damage.damage_adjust");
		if (curve == null) {
			return;
		}

		double ratio = Math.abs(previousDamage) < 0.000000001D ? 1.0D : targetDamage / previousDamage;
		for (JsonElement element : curve) {
			if (!element.isJsonObject()) {
				continue;
			}
			JsonObject pair = element.getAsJsonObject();
			if (!pair.has("damage") || !pair.get("damage").isJsonPrimitive() || !pair.getAsJsonPrimitive("damage").isNumber()) {
				continue;
			}
			double oldValue = pair.get("damage").getAsDouble();
			pair.addProperty("damage", Math.abs(previousDamage) < 0.000000001D ? targetDamage : oldValue * ratio);
		}
	}

	/**
	 * The effective range is the distance of the first curve entry that has a numeric distance; 0
	 * when there is no curve or no such entry.
	 */
	private static double readEffectiveRange(JsonObject root) {
		JsonArray curve = getArrayPath(root, "bullet.extra_damage.damage_adjust");
		if (curve == null) {
			return 0.0D;
		}
		for (JsonElement element : curve) {
			if (!element.isJsonObject()) {
				continue;
			}
			JsonElement distance = element.getAsJsonObject().get("distance");
			if (distance != null && distance.isJsonPrimitive() && distance.getAsJsonPrimitive().isNumber()) {
				return distance.getAsDouble();
			}
		}
		return 0.0D;
	}

	/**
	 * With no curve, a single point at the target distance is created, using the current
	 * bullet.damage. Otherwise the first numeric distance becomes the target and later ones scale
	 * by target/previous: distances 20 and 40 with target 30 give ratio 1.5, so 30 and 60. If the
	 * previous range is about zero, every distance becomes the target.
	 */
	private static void applyEffectiveRange(JsonObject root, double targetRange) {
		JsonArray curve = getArrayPath(root, "bullet.extra_damage.damage_adjust");
		if (curve == null || curve.size() == 0) {
			JsonObject extraDamage = getOrCreateObjectPath(root, "bullet.extra_damage");
			JsonArray createdCurve = new JsonArray();
			JsonObject first = new JsonObject();
			first.addProperty("distance", targetRange);
			first.addProperty("damage", readNumberPath(root, "bullet.damage", 0.0D));
			createdCurve.add(first);
			extraDamage.add("damage_adjust", createdCurve);
			return;
		}

		double previousRange = readEffectiveRange(root);
		double ratio = Math.abs(previousRange) < 0.000000001D ? 1.0D : targetRange / previousRange;
		boolean firstNumeric = true;
		for (JsonElement element : curve) {
			if (!element.isJsonObject()) {
				continue;
			}
			JsonObject pair = element.getAsJsonObject();
			JsonElement distance = pair.get("distance");
			if (distance == null || !distance.isJsonPrimitive() || !distance.getAsJsonPrimitive().isNumber()) {
				continue;
			}
			double oldValue = distance.getAsDouble();
			pair.addProperty("distance", firstNumeric || Math.abs(previousRange) < 0.000000001D ? targetRange : oldValue * ratio);
			firstNumeric = false;
		}
	}

	/**
	 * The peak is the largest absolute number across all keyframe value arrays of the axis.
	 * Example: [-0.5, 1.2] and [0.8, 0.3] give 1.2; no keyframes give 0.
	 */
	private static double readRecoilPeak(JsonObject root, String axis) {
		JsonArray keyframes = getArrayPath(root, "recoil." + axis);
		if (keyframes == null) {
			return 0.0D;
		}
		double peak = 0.0D;
		for (JsonElement element : keyframes) {
			if (!element.isJsonObject()) {
				continue;
			}
			JsonElement valueElement = element.getAsJsonObject().get("value");
			if (valueElement == null || !valueElement.isJsonArray()) {
				continue;
			}
			for (JsonElement value : valueElement.getAsJsonArray()) {
				if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
					peak = Math.max(peak, Math.abs(value.getAsDouble()));
				}
			}
		}
		return peak;
	}

	/**
	 * Without keyframes, one is created at time 0 holding [target, target], or [-target, target]
	 * for yaw. Otherwise each numeric value is scaled by target/previous, keeping its sign, so
	 * moving the peak from 1.2 to 0.6 halves every value; non-numeric entries are copied
	 * unchanged.
	 */
	private static void applyRecoilPeak(JsonObject root, String axis, double targetPeak) {
		JsonObject recoil = getOrCreateObjectPath(root, "recoil");
		JsonArray keyframes = recoil.has(axis) && recoil.get(axis).isJsonArray() ? recoil.getAsJsonArray(axis) : null;
		// Read before any keyframe is rewritten, because the scaling ratio depends on the original
		// peak.
		double previousPeak = readRecoilPeak(root, axis);
		if (keyframes == null || keyframes.size() == 0) {
			keyframes = new JsonArray();
			JsonObject keyframe = new JsonObject();
			keyframe.addProperty("time", 0.0D);
			JsonArray values = new JsonArray();
			values.add(axis.equals("yaw") ? -targetPeak : targetPeak);
			values.add(targetPeak);
			keyframe.add("value", values);
			keyframes.add(keyframe);
			recoil.add(axis, keyframes);
			return;
		}

		// The 0 ratio is never applied, because a near-zero previous peak takes the overwrite
		// branch below.
		double ratio = Math.abs(previousPeak) < 0.000000001D ? 0.0D : targetPeak / previousPeak;
		for (JsonElement element : keyframes) {
			if (!element.isJsonObject()) {
				continue;
			}
			JsonElement valueElement = element.getAsJsonObject().get("value");
			if (valueElement == null || !valueElement.isJsonArray()) {
				continue;
			}
			JsonArray oldValues = valueElement.getAsJsonArray();
			JsonArray newValues = new JsonArray();
			for (int i = 0; i < oldValues.size(); i++) {
				JsonElement oldValue = oldValues.get(i);
				if (!oldValue.isJsonPrimitive() || !oldValue.getAsJsonPrimitive().isNumber()) {
					newValues.add(oldValue.deepCopy());
					continue;
				}
				double numeric = oldValue.getAsDouble();
				if (Math.abs(previousPeak) < 0.000000001D) {
					numeric = axis.equals("yaw") && i == 0 ? -targetPeak : targetPeak;
				} else {
					numeric *= ratio;
				}
				newValues.add(numeric);
			}
			element.getAsJsonObject().add("value", newValues);
		}
	}

	/**
	 * Follows dot-separated keys and returns the fallback if a step is missing, passes through a
	 * non-object, or ends on a non-number.
	 */
	private static double readNumberPath(JsonObject root, String path, double fallback) {
		String[] parts = path.split("\\.");
		JsonElement current = root;
		for (String part : parts) {
			if (!current.isJsonObject() || !current.getAsJsonObject().has(part)) {
				return fallback;
			}
			current = current.getAsJsonObject().get(part);
		}
		return current != null && current.isJsonPrimitive() && current.getAsJsonPrimitive().isNumber()
				? current.getAsDouble()
				: fallback;
	}

	/**
	 * Missing parents are created; integer fields are stored as Math.round results, so 30.5
	 * becomes 31.
	 */
	private static void setNumberPath(JsonObject root, String path, double value, boolean integer) {
		int separator = path.lastIndexOf('.');
		String parentPath = separator < 0 ? "" : path.substring(0, separator);
		String property = separator < 0 ? path : path.substring(separator + 1);
		JsonObject parent = parentPath.isEmpty() ? root : getOrCreateObjectPath(root, parentPath);
		if (integer) {
			parent.addProperty(property, Math.round(value));
		} else {
			parent.addProperty(property, value);
		}
	}

	/**
	 * Mutates root: any step that is missing or holds a non-object value is replaced by a new
	 * empty object.
	 */
	private static JsonObject getOrCreateObjectPath(JsonObject root, String path) {
		JsonObject current = root;
		for (String part : path.split("\\.")) {
			if (!current.has(part) || !current.get(part).isJsonObject()) {
				current.add(part, new JsonObject());
			}
			current = current.getAsJsonObject(part);
		}
		return current;
	}

	/**
	 * Returns null instead of creating anything when a step is missing or the final value is not
	 * an array.
	 */
	private static JsonArray getArrayPath(JsonObject root, String path) {
		String[] parts = path.split("\\.");
		JsonElement current = root;
		for (String part : parts) {
			if (!current.isJsonObject() || !current.getAsJsonObject().has(part)) {
				return null;
			}
			current = current.getAsJsonObject().get(part);
		}
		return current != null && current.isJsonArray() ? current.getAsJsonArray() : null;
	}

	/**
	 * Matched by key alone, whatever the category, so an attachment key with one of these names is
	 * rounded as well.
	 */
	private static boolean isIntegerField(String key) {
		return key.equals("ammo_amount")
				|| key.equals("rpm")
				|| key.equals("bullet_amount")
				|| key.equals("pierce")
				|| key.equals("extended_mag_level");
	}

	/**
	 * Half a unit of the last shown decimal: two decimals give 0.005. Zero or fewer decimals give
	 * 0.49, so a whole-number field counts as changed only when it differs by about a whole unit.
	 */
	private static double comparisonEpsilon(StatFieldDefinition field) {
		return field.decimals() <= 0 ? 0.49D : Math.pow(10.0D, -field.decimals()) * 0.5D;
	}

	/**
	 * Map.copyOf gives immutable maps that reject null keys or values and do not keep the
	 * LinkedHashMap field order.
	 */
	public record StatSnapshot(Map<String, Double> baseValues, Map<String, Double> currentValues) {
		public StatSnapshot {
			baseValues = Map.copyOf(baseValues);
			currentValues = Map.copyOf(currentValues);
		}
	}
}
