package de.quavato.taczrefit.stats;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * One editable stat: its key, the label and description shown in the editor, the allowed range
 * and how many decimal places a value keeps.
 */
public record StatFieldDefinition(String key, String label, String description, double minimum, double maximum, int decimals) {
    /**
     * Keeps the value within minimum..maximum and rounds it half up to the field's decimals, so
     * 1.23456 with 3 decimals becomes 1.235.
     */
    public double sanitize(double value) {
        double clamped = Math.max(minimum, Math.min(maximum, value));
        return BigDecimal.valueOf(clamped).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }
}
