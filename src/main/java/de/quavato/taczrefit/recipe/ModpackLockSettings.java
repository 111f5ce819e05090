/*
 * Records whether the modpack lock is on and which player UUIDs may still edit. The lock takes
 * effect only when enabled and the editor set is non-empty, and canManage is the exact negation of
 * isLockedFor; for example, enabled with no listed editors locks nobody.
 */
package de.quavato.taczrefit.recipe;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class ModpackLockSettings {
    private boolean enabled;
    private final Set<UUID> allowedEditors;

    public ModpackLockSettings(boolean enabled, Set<UUID> allowedEditors) {
        this.enabled = enabled;
        // The caller's set is copied, keeping its iteration order.
        this.allowedEditors = new LinkedHashSet<>(allowedEditors);
    }

    public static ModpackLockSettings disabled() {
        return new ModpackLockSettings(false, Set.of());
    }

    public boolean enabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Set<UUID> allowedEditors() {
        return Set.copyOf(allowedEditors);
    }

    public boolean hasAllowedEditors() {
        return !allowedEditors.isEmpty();
    }

    public boolean isLockedFor(UUID playerUuid) {
        return enabled && hasAllowedEditors() && !allowedEditors.contains(playerUuid);
    }

    public boolean canManage(UUID playerUuid) {
        return !enabled || !hasAllowedEditors() || allowedEditors.contains(playerUuid);
    }
}
