package com.pelnolor.client.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Which settings are greyed out by a switch: one rule table, asked by every screen, so a setting is greyed by
 * the same switch wherever it is shown.
 * <p>
 * A partial rule does not grey its setting; the setting stays usable and is explained instead.
 */
public final class Greying {
    /**
     * Ties the setting category.key to the switch switchCategory.switchKey.
     */
    public static final class Rule {
        public final String category;
        public final String key;
        public final String switchCategory;
        public final String switchKey;
        /** Whether the setting is explained rather than greyed while the switch is in the governing state. */
        public final boolean partial;
        /** Whether the rule applies while the switch is on rather than while it is off. */
        public final boolean whileOn;

        public Rule(String category, String key, String switchCategory, String switchKey, boolean partial) {
            // Without whileOn, the rule applies while the switch is off.
            this(category, key, switchCategory, switchKey, partial, false);
        }

        public Rule(String category, String key, String switchCategory, String switchKey, boolean partial,
                boolean whileOn) {
            this.category = category;
            this.key = key;
            this.switchCategory = switchCategory;
            this.switchKey = switchKey;
            this.partial = partial;
            this.whileOn = whileOn;
        }

        public String setting() {
            return category + "." + key;
        }

        public String switchSetting() {
            return switchCategory + "." + switchKey;
        }

        @Override
        public String toString() {
            // For example "client.wearCarriesWithDepth by client.wearNeverStepsBack on".
            return setting() + (partial ? " partly" : "") + " by " + switchSetting() + (whileOn ? " on" : " off");
        }
    }

    /** The families that have their own settings category. */
    private static final String[] STAGED = {
            "grass", "dirt", "sand", "gravel", "stone", "cobble", "nether", "end", "snow", "ice", "flesh",
            "taint", "sculk", "cloud"
    };

    public static final List<Rule> RULES;

    static {
        List<Rule> rules = new ArrayList<>();
        // The one rule here that applies while its switch is on.
        rules.add(new Rule("client", "wearCarriesWithDepth", "client", "wearNeverStepsBack", false, true));
        for (String key : new String[]{"innerLayerTextures", "seeThroughInnerLayers", "animateInnerLayers",
                "innerLayerAnimationBudgetMb", "innerLayerUploadsPerTick"}) {
            rules.add(new Rule("client", key, "client", "perSurfaceTextures", false));
        }
        rules.add(new Rule("general", "flattenWearUnderBlocks", "general", "hideWearUnderBlocks", false));
        rules.add(new Rule("general", "wearDropChance", "general", "wearDropsEnabled", false));
        for (String key : new String[]{"pauseWhenEmpty", "healingRate", "wearDecayPerDay"}) {
            rules.add(new Rule("healing", key, "healing", "enabled", false));
        }
        rules.add(new Rule("multipliers", "leashed", "multipliers", "fromLeashedMobs", false));
        rules.add(new Rule("multipliers", "hostile", "multipliers", "fromHostileMobs", false));
        rules.add(new Rule("multipliers", "passive", "multipliers", "fromPassiveMobs", false));
        rules.add(new Rule("multipliers", "villager", "multipliers", "fromVillagers", false));
        // The one partial rule: this setting is explained rather than greyed.
        rules.add(new Rule("multipliers", "mobs", "multipliers", "fromCustom", true));
        rules.add(new Rule("multipliers", "playersPerChunk", "multipliers", "capPlayers", false));
        rules.add(new Rule("multipliers", "hostilePerChunk", "multipliers", "capHostileMobs", false));
        rules.add(new Rule("multipliers", "passivePerChunk", "multipliers", "capPassiveMobs", false));
        rules.add(new Rule("multipliers", "villagersPerChunk", "multipliers", "capVillagers", false));
        rules.add(new Rule("multipliers", "customPerChunk", "multipliers", "capCustom", false));
        // Each family gets its own category, "families." plus the family name, with four rules in
        // it.
        for (String family : STAGED) {
            String category = "families." + family;
            for (String key : new String[]{"healDaysPerStage", "healsOnlyWhenWet", "wetRecoverySpeed"}) {
                rules.add(new Rule(category, key, "healing", "enabled", false));
            }
            // Grass is governed by its own switch; every other family shares one.
            rules.add(new Rule(category, "wearsThroughTo", "general",
                    "grass".equals(family) ? "grassWearsThroughToDirt" : "wearThroughToOtherSurfaces", false));
        }
        rules.add(new Rule("golem", "reinforces", "golem", "pickUpDrops", false));
        rules.add(new Rule("golem", "wearDropChance", "general", "wearDropsEnabled", false));
        RULES = Collections.unmodifiableList(rules);
    }

    private Greying() {
    }

    /**
     * The first matching rule wins. Null means no switch governs the setting.
     */
    public static Rule governing(String category, String key) {
        for (Rule rule : RULES) {
            if (rule.category.equals(category) && rule.key.equals(key)) {
                return rule;
            }
        }
        return null;
    }

    /**
     * Whether the setting is greyed out with the switch as it is. A partial rule never greys.
     */
    public static boolean greyed(Rule rule, boolean switchOn) {
        // greyed and explained never both hold for one rule, since partial decides between them.
        return rule != null && !rule.partial && switchOn == rule.whileOn;
    }

    /** Whether a partial rule's setting is explained with the switch as it is. */
    public static boolean explained(Rule rule, boolean switchOn) {
        return rule != null && rule.partial && switchOn == rule.whileOn;
    }
}
