package com.pelnolor.apihost;

import com.pelnolor.util.MobWear;

import java.util.Map;

/**
 * The multipliers a wearer rule's answer is worked out with, through {@link MobWear}.
 */
public final class RuledWearers {

    private RuledWearers() {}

    /**
     * The multiplier an entity of a group has from its switches alone, with no name and no list.
     */
    public static float own(MobWear.Group group, MobWear.Switches switches) {
        // With no name and no list, only the group and the switches decide.
        return MobWear.multiplier(group, null, switches, null);
    }

    /**
     * The multiplier for a named entity over a list, asked as a hostile with the ruled multiplier carried in
     * and only the custom switch taken from the given switches.
     */
    public static float overList(float ruled, String name, MobWear.Switches switches, Map<String, Float> list) {

        // A negative ruled multiplier is held at nothing, which also turns the carrying switch off.
        float carried = ruled > 0F ? ruled : 0F;
        // The first switch is on only for a positive carried value, and only custom is taken from
        // the caller's switches.
        MobWear.Switches carrying = new MobWear.Switches(carried > 0F, false, false, switches.custom,
                carried, 0F, 0F);
        return MobWear.multiplier(MobWear.Group.HOSTILE, name, carrying, list);
    }
}
