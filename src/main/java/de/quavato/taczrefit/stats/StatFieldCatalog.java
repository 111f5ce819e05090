/*
 * Defines which stat fields can be edited for each recipe category, with a label, help text,
 * allowed range and decimal count for each field. fieldsFor picks the field list for a category.
 * sanitize and keysFor build on that list, so the lists decide which keys any override may
 * contain. Weapon fields are written out directly. Attachment fields combine five direct fields
 * with groups of three generated per modifier. Both lists are built once during class
 * initialization and never change afterwards.
 */
package de.quavato.taczrefit.stats;

import de.quavato.taczrefit.recipe.RecipeCategory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class StatFieldCatalog {
    /**
     * The 28 weapon stats, with arguments in the order key, label, description, minimum, maximum
     * and decimals. Dotted keys such as "recoil.pitch" are flat strings here, so callers must
     * match them exactly.
     */
    private static final List<StatFieldDefinition> WEAPON_FIELDS = List.of(
            field("ammo_amount", "Ammo Capacity", "Rounds held by the default magazine.", 1, 4096, 0),
            field("rpm", "Rounds per Minute", "Base cyclic fire rate before attachment modifiers.", 1, 6000, 0),
            field("damage", "Base Damage", "Projectile damage; the existing range falloff curve is scaled with it.", 0, 100000, 3),
            field("head_shot_multiplier", "Headshot Multiplier", "Multiplier applied to headshots.", 0, 100, 3),
            field("armor_ignore", "Armor Ignore", "Fraction of armor ignored, from 0 to 1.", 0, 1, 4),
            field("effective_range", "Effective Range", "First damage-falloff distance; later distances keep their proportions.", 0, 10000, 2),
            field("bullet_speed", "Projectile Speed", "Initial projectile speed.", 0, 10000, 2),
            field("bullet_life", "Projectile Lifetime", "Projectile lifetime in seconds.", 0.01D, 60, 3),
            field("bullet_amount", "Projectiles per Shot", "Number of projectiles spawned by one shot.", 1, 256, 0),
            field("gravity", "Projectile Gravity", "Gravity applied to the projectile.", -10, 10, 4),
            field("knockback", "Knockback", "Base projectile knockback.", 0, 100, 3),
            field("friction", "Projectile Friction", "Velocity loss applied while the projectile travels.", 0, 1, 5),
            field("pierce", "Pierce", "Number of targets the projectile can pierce.", 0, 100, 0),
            field("draw_time", "Draw Time", "Seconds required to draw the weapon.", 0, 120, 3),
            field("put_away_time", "Put-away Time", "Seconds required to put the weapon away.", 0, 120, 3),
            field("aim_time", "ADS Time", "Seconds required to aim down sights.", 0, 120, 3),
            field("sprint_time", "Sprint Recovery", "Seconds required to transition from sprinting.", 0, 120, 3),
            field("weight", "Weapon Weight", "Base weapon weight before attachment modifiers.", 0, 1000, 3),
            field("movement_speed.base", "Move Speed: Base", "Additional movement-speed modifier while holding the weapon.", -10, 10, 4),
            field("movement_speed.aim", "Move Speed: Aiming", "Additional movement-speed modifier while aiming.", -10, 10, 4),
            field("movement_speed.reload", "Move Speed: Reloading", "Additional movement-speed modifier while reloading.", -10, 10, 4),
            field("inaccuracy.stand", "Inaccuracy: Standing", "Hip-fire spread while standing.", 0, 360, 4),
            field("inaccuracy.move", "Inaccuracy: Moving", "Hip-fire spread while moving.", 0, 360, 4),
            field("inaccuracy.sneak", "Inaccuracy: Sneaking", "Hip-fire spread while sneaking.", 0, 360, 4),
            field("inaccuracy.lie", "Inaccuracy: Prone", "Hip-fire spread while prone.", 0, 360, 4),
            field("inaccuracy.aim", "Inaccuracy: Aiming", "Spread while aiming down sights.", 0, 360, 5),
            field("recoil.pitch", "Vertical Recoil", "Peak vertical recoil; the full keyframe curve is scaled.", 0, 360, 4),
            field("recoil.yaw", "Horizontal Recoil", "Peak horizontal recoil; the full keyframe curve is scaled.", 0, 360, 4));

    /**
     * Built through a helper because the modifier groups are generated rather than listed one by
     * one.
     */
    private static final List<StatFieldDefinition> ATTACHMENT_FIELDS = createAttachmentFields();

    private StatFieldCatalog() {
    }

    /**
     * The switch covers every constant, so a new category will not compile until it is handled
     * here. AMMO has no fields, so sanitize and keysFor return empty results for it.
     */
    public static List<StatFieldDefinition> fieldsFor(RecipeCategory category) {
        return switch (category) {
            case WEAPONS -> WEAPON_FIELDS;
            case ATTACHMENTS -> ATTACHMENT_FIELDS;
            case AMMO -> List.of();
        };
    }

    public static Map<String, Double> sanitize(RecipeCategory category, Map<String, Double> values) {
        LinkedHashMap<String, Double> sanitized = new LinkedHashMap<>();
        // Builds a lookup by key for the category's fields. No key repeats within a single list,
        // so no entry overwrites another.
        Map<String, StatFieldDefinition> definitions = new LinkedHashMap<>();
        for (StatFieldDefinition field : fieldsFor(category)) {
            definitions.put(field.key(), field);
        }
        // Results follow the iteration order of the input map. For example, sanitize(WEAPONS,
        // {"rpm"=600.0, "foo"=1.0, "damage"=NaN, "pierce"=null}) keeps only "rpm". "foo" has no
        // definition, NaN is not finite, and the null check runs before unboxing, which avoids a
        // NullPointerException.
        values.forEach((key, value) -> {
            StatFieldDefinition definition = definitions.get(key);
            if (definition != null && value != null && Double.isFinite(value)) {
                // Each value that is kept is passed through the sanitize method of its own
                // definition.
                sanitized.put(key, definition.sanitize(value));
            }
        });
        return sanitized;
    }

    public static Set<String> keysFor(RecipeCategory category) {
        // Collectors.toSet gives no ordering guarantee. Use fieldsFor when display order matters.
        return fieldsFor(category).stream().map(StatFieldDefinition::key).collect(Collectors.toSet());
    }

    /**
     * Yields 5 direct fields plus 16 modifier groups of 3 each, 53 fields in total. List.copyOf
     * returns an unmodifiable list.
     */
    private static List<StatFieldDefinition> createAttachmentFields() {
        List<StatFieldDefinition> result = new ArrayList<>();
        result.add(field("weight", "Physical Weight", "Weight added to the equipped weapon.", 0, 1000, 3));
        result.add(field("extended_mag_level", "Extended Magazine Level", "Magazine extension tier used by TACZ.", 0, 3, 0));
        result.add(field("move_speed.base", "Move Speed: Base", "Additional movement-speed modifier while equipped.", -10, 10, 4));
        result.add(field("move_speed.aim", "Move Speed: Aiming", "Additional movement-speed modifier while aiming.", -10, 10, 4));
        result.add(field("move_speed.reload", "Move Speed: Reloading", "Additional movement-speed modifier while reloading.", -10, 10, 4));
        addModifier(result, "ads", "ADS Time");
        addModifier(result, "ammo_speed", "Projectile Speed");
        addModifier(result, "armor_ignore", "Armor Ignore");
        addModifier(result, "damage", "Damage");
        addModifier(result, "effective_range", "Effective Range");
        addModifier(result, "head_shot", "Headshot Multiplier");
        addModifier(result, "inaccuracy", "Hip-fire Inaccuracy");
        addModifier(result, "aim_inaccuracy", "Aiming Inaccuracy");
        addModifier(result, "sneak_inaccuracy", "Sneaking Inaccuracy");
        addModifier(result, "lie_inaccuracy", "Prone Inaccuracy");
        addModifier(result, "knockback", "Knockback");
        addModifier(result, "pierce", "Pierce");
        addModifier(result, "rpm", "Rounds per Minute");
        addModifier(result, "weight_modifier", "Total Weight");
        addModifier(result, "recoil.pitch", "Vertical Recoil");
        addModifier(result, "recoil.yaw", "Horizontal Recoil");
        return List.copyOf(result);
    }

    private static void addModifier(List<StatFieldDefinition> result, String key, String label) {
        // Expands one modifier into three keys, so "damage" becomes "damage.addend" (range -100000
        // to 100000), "damage.percent" (-100 to 100) and "damage.multiplier" (0 to 100), each with
        // 4 decimals.
        result.add(field(key + ".addend", label + ": Addend", "Added to the weapon's base value before multiplication.", -100000, 100000, 4));
        result.add(field(key + ".percent", label + ": Percent", "All percent values are added; 0.10 means +10%.", -100, 100, 4));
        result.add(field(key + ".multiplier", label + ": Multiplier", "All multipliers are multiplied together; 1 keeps the value unchanged.", 0, 100, 4));
    }

    private static StatFieldDefinition field(String key, String label, String description, double minimum, double maximum, int decimals) {
        // Keeps the catalog entries short by passing every argument through unchanged, in the same
        // order.
        return new StatFieldDefinition(key, label, description, minimum, maximum, decimals);
    }
}
