/*
 * Food category that Jackson fills from JSON and Sugar ORM stores, with its name and a unique
 * category id. It also holds an in-memory list of filter items that callers build up. That list is
 * not persisted, but it travels inside the parcel.
 */
package ru.cynetro.tvfood.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Unique;

import java.util.ArrayList;

import ru.cynetro.tvfood.recipes.filter.ItemForIngredientsFilter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IngredientsCategory extends SugarRecord implements Parcelable{
    @JsonProperty("name")
    private String name;

    /**
     * Category id from JSON, with a unique column constraint. It is not parceled, so a category
     * rebuilt from a Parcel has 0 here.
     */
    @JsonProperty("cat_FoodCategory_id")
    @Unique
    private long id;

    @Ignore
    protected ArrayList<ItemForIngredientsFilter> ingredients = new ArrayList<>();

    public IngredientsCategory() {
    }

    /**
     * Sets only the row key _id and the name. The unique category id stays 0.
     */
    public IngredientsCategory(long allElentsId, String string) {
        this._id = allElentsId;
        this.name=string;
    }

    public long _getId() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public ArrayList <ItemForIngredientsFilter> getIngredients() {
        return ingredients;
    }


    /**
     * Copies into the existing list, so references already taken from getIngredients see the new
     * contents. If the argument is that same list, clear empties it first and the result is empty.
     */
    public void setIngredients(ArrayList <ItemForIngredientsFilter> ingredients) {
        this.ingredients.clear();
        this.ingredients.addAll(ingredients);
    }

    public void addItemForIngredientsFilter(ItemForIngredientsFilter item){
        ingredients.add(item);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // writeSerializable serializes the whole ArrayList, so every ItemForIngredientsFilter in
        // it must itself be Serializable or the write fails.
        dest.writeSerializable(this.ingredients);
        dest.writeValue(this._id);
    }

    private IngredientsCategory(Parcel in) {
        this.name = in.readString();
        // Unchecked cast back to the list type. The read order mirrors writeToParcel: name, list,
        // then _id.
        this.ingredients=(ArrayList<ItemForIngredientsFilter>) in.readSerializable();
        this._id = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Parcelable.Creator<IngredientsCategory> CREATOR = new Parcelable.Creator<IngredientsCategory>() {
        @Override
        public IngredientsCategory createFromParcel(Parcel source) {
            return new IngredientsCategory(source);
        }

        @Override
        public IngredientsCategory[] newArray(int size) {
            return new IngredientsCategory[size];
        }
    };
}
