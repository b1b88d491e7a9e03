/*
 * Remembers, per category, the keys requested through the two get overloads in first-request
 * order, then applyOrder() writes that order into each category it does not exclude; applyOrder()
 * must run after the gets it should cover, since later gets are not reflected until it runs again.
 */
package com.pelnolor.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraftforge.common.config.ConfigCategory;
import net.minecraftforge.common.config.Configuration;
import net.minecraftforge.common.config.Property;

public final class OrderedConfiguration extends Configuration {

    /**
     * Keyed by qualified category name; the LinkedHashSet keeps a repeated key at its first
     * position.
     */
    private final Map<String, LinkedHashSet<String>> declared = new LinkedHashMap<>();

    public OrderedConfiguration(File file) {
        super(file);
    }

    @Override
    public Property get(String category, String key, String defaultValue, String comment, Property.Type type) {
        note(category, key);
        return super.get(category, key, defaultValue, comment, type);
    }

    @Override
    public Property get(String category, String key, String[] defaultValues, String comment, Property.Type type) {
        note(category, key);
        return super.get(category, key, defaultValues, comment, type);
    }

    private void note(String category, String key) {
        String heading = getCategory(category).getQualifiedName();
        LinkedHashSet<String> keys = declared.get(heading);
        if (keys == null) {
            keys = new LinkedHashSet<>();
            declared.put(heading, keys);
        }
        keys.add(key);
    }

    /**
     * Categories named in ownOrder are resolved to qualified names and skipped, keeping whatever
     * order they already have.
     */
    public void applyOrder(String... ownOrder) {
        Set<String> leave = new HashSet<>();
        for (String heading : ownOrder) {
            leave.add(getCategory(heading).getQualifiedName());
        }
        for (Map.Entry<String, LinkedHashSet<String>> heading : declared.entrySet()) {
            if (leave.contains(heading.getKey())) continue;
            ConfigCategory category = getCategory(heading.getKey());
            category.setPropertyOrder(new ArrayList<>(heading.getValue()));
        }
    }

    List<String> declaredIn(String category) {
        LinkedHashSet<String> keys = declared.get(getCategory(category).getQualifiedName());
        // Returns a copy, or an empty list for a category never noted, so callers cannot change
        // the record.
        return keys == null ? Arrays.<String>asList() : new ArrayList<>(keys);
    }
}
