package com.pelnolor.data;

import com.pelnolor.util.MobWear;

import java.util.Locale;
import java.util.Map;

/**
 * Decides which family a player is in and the multiplier they get, from the detected value, data and the player's own list.
 */
public final class PlayerLayer {

    /** Written in data to say that there is no family. */
    public static final String NONE = "none";

    private PlayerLayer() {}

    /** Whether a family's own switch still lets it in. */
    public interface FamilySwitch {
        boolean on(String family);
    }

    /**
     * @param detected      the detected family, or null when there is none
     * @param fromData      the family data gives, or null if it says nothing; {@link #NONE} means no family
     * @param playerListed  the family the player's own list gives, or null if it says nothing; it comes first
     * @param excluded      whether the player is excluded entirely
     * @param familyOn      this family's own switch; null lets every family in
     */
    public static String family(String detected, String fromData, String playerListed, boolean excluded, FamilySwitch familyOn) {
        // Exclusion beats every source, the player's own list included.
        if (excluded) return null;
        String answer;
        // The player's list comes first, then data, then detection. Only data's NONE is read as no
        // family.
        if (playerListed != null) answer = playerListed;
        else if (fromData != null) answer = NONE.equals(fromData) ? null : fromData;
        else answer = detected;
        if (answer == null) return null;
        // The switch is asked about whichever source won, so a listed family can still be turned
        // off.
        if (familyOn != null && !familyOn.on(answer)) return null;
        return answer;
    }

    /**
     * The multiplier for a name. The group counted is the data's group when it names a known one, else the given group.
     * A listed entry that is zero or below, or any listed entry while custom entries are switched on, keeps the list's answer;
     * otherwise the data's multiplier is used when there is one and its group is switched on.
     */
    public static float multiplier(MobWear.Group group, String detectedFamily, MobWear.Switches switches,
                                   Map<String, Float> byFamily, Double fromData, String dataGroup) {
        MobWear.Group counted = group;
        if (dataGroup != null) {
            // Locale.ROOT keeps the upper-casing the same under any default locale, so "hostile"
            // always becomes HOSTILE.
            try { counted = MobWear.Group.valueOf(dataGroup.toUpperCase(Locale.ROOT)); }
            // An unknown group name falls back to the given group.
            catch (IllegalArgumentException unknown) { counted = group; }
        }
        float family = MobWear.multiplier(counted, detectedFamily, switches, byFamily);
        Float named = null;
        if (byFamily != null && detectedFamily != null) {
            // The family is looked up trimmed and lower-cased, so byFamily keys must be stored
            // that way to be found.
            named = byFamily.get(detectedFamily.trim().toLowerCase(Locale.ROOT));
        }
        // switches is read here only when a listed entry is above zero.
        if (named != null && (named <= 0.0F || switches.custom)) return family;
        if (fromData == null) return family;
        // With no group at all, the data's multiplier applies unchecked.
        if (counted != null && !groupOn(counted, switches)) return family;
        return fromData.floatValue();
    }

    private static boolean groupOn(MobWear.Group group, MobWear.Switches switches) {
        switch (group) {
            case HOSTILE: return switches.hostile;
            case PASSIVE: return switches.passive;
            // Every group other than HOSTILE and PASSIVE reads the villagers switch.
            default: return switches.villagers;
        }
    }
}
