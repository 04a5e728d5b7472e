/*
 * Sugar ORM row that links an advert id to a recipe id. Both are plain longs with no unique
 * constraint, so nothing here stops duplicate pairs.
 */
package ru.cynetro.tvfood.database;

import com.orm.SugarRecord;

public class AdvertLinkTable extends SugarRecord {

    private long advertId;
    private long recipeId;

    public long getAdvertId() {
        return advertId;
    }

    public void setAdvertId(long advertId) {
        this.advertId = advertId;
    }

    public long getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(long recipeId) {
        this.recipeId = recipeId;
    }
}
