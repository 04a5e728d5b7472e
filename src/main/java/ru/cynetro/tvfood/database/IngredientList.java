/*
 * Sugar ORM row that pairs a recID with a name, both read and written only through the plain
 * accessors.
 */
package ru.cynetro.tvfood.database;

import com.orm.SugarRecord;

public class IngredientList extends SugarRecord {
    private long recID;
    private String name;

    public long getRecID() {
        return recID;
    }

    public void setRecID(long recID) {
        this.recID = recID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
