/*
 * Builds an SQL selection string by joining conditions with " AND " in the order they were added.
 * For example, addEqualsCondition("city", "Austin") then addIsNullCondition("state") yields
 * city='Austin' AND state IS NULL.
 */
package com.ralbelor.model;

import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectBuilder {

    private final List<String> components = new ArrayList<String>();

    public SelectBuilder addEqualsCondition(String column, String value) {
        // Only the value is quoted and escaped by sqlEscapeString; the column name goes in
        // verbatim, so it must already be a valid identifier.
        String newComponent = column + "=" + DatabaseUtils.sqlEscapeString(value);
        components.add(newComponent);
        return this;
    }

    public String buildSelectString() {
        // At least one condition must be added first: on an empty list, get(0) throws
        // IndexOutOfBoundsException.
        String selectString = components.get(0);

        for (String component: components.subList(1, components.size())) {
            selectString += " AND " + component;
        }
        return selectString;
    }

    public SelectBuilder addIsNullCondition(String column) {
        String newComponent = column + " IS NULL";
        components.add(newComponent);
        return this;
    }
}
