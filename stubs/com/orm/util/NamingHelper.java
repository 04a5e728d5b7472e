package com.orm.util;

import java.lang.reflect.Field;

/**
 * Stand-in for Sugar ORM's NamingHelper: table and column names in upper snake case
 * (IngredientListItem -> INGREDIENT_LIST_ITEM, recID -> REC_ID); the key field _id keeps its name.
 */
public class NamingHelper {

    public static String toSQLName(Class<?> table) {
        // Simple name only here; the library prefers a name given in @Table.
        return toSQLName(table.getSimpleName());
    }

    public static String toSQLName(Field field) {
        return "_id".equals(field.getName()) ? "_id" : toSQLName(field.getName());
    }

    private static String toSQLName(String camelCase) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < camelCase.length(); i++) {
            char c = camelCase.charAt(i);
            if (i > 0 && Character.isUpperCase(c)) {
                char prev = camelCase.charAt(i - 1);
                boolean nextLower = i + 1 < camelCase.length() && Character.isLowerCase(camelCase.charAt(i + 1));
                // A word starts after a lower-case letter, or at the last capital of an acronym.
                if (Character.isLowerCase(prev) || (Character.isUpperCase(prev) && nextLower)) {
                    sb.append('_');
                }
            }
            sb.append(Character.toUpperCase(c));
        }
        return sb.toString();
    }
}
