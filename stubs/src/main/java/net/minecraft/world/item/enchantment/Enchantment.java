// Stand-in for Minecraft's Enchantment: a translated description, a maximum level and whether it is a curse.
package net.minecraft.world.item.enchantment;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public record Enchantment(String descriptionKey, int maxLevel, boolean curse) {
    public int getMaxLevel() {
        return maxLevel;
    }

    /**
     * The description followed by the level in roman numerals ("Sharpness III"); the level is left
     * out for a single-level enchantment at level 1. Curses are red, others gray.
     */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        Enchantment value = enchantment.value();
        MutableComponent name = Component.translatable(value.descriptionKey());
        if (level != 1 || value.getMaxLevel() != 1) {
            name.append(Component.literal(" ")).append(Component.translatable("enchantment.level." + level));
        }
        return name.withStyle(value.curse() ? ChatFormatting.RED : ChatFormatting.GRAY);
    }
}
