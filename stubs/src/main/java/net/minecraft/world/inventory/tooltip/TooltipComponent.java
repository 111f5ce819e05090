// Stand-in for the game's extra tooltip content marker. The project only passes Optional.empty().
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
