/*
 * Ingredient record that Jackson fills from JSON and Sugar ORM stores, also passed between
 * components as a Parcelable. The JSON supplies the item id, name, unit and parent category. The
 * purchase-list flag, bought flag and uppercase name are local columns kept alongside that data.
 * The filter flag lives only in memory and in parcels. Sorting or searching by uppercaseName
 * relies on setName having been called, since it is the only code that fills that field.
 */
package ru.cynetro.tvfood.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Ingredient extends SugarRecord implements Parcelable {

    /**
     * Item id from the JSON, separate from the inherited _id row key that _getId returns.
     */
    @JsonProperty("cat_FoodItem_id")
    private long item_id;

    @JsonProperty("name")
    protected String name;

    @JsonProperty("unit")
    protected int measure;

    @JsonProperty("parent")
    protected long category;

    /**
     * Local state columns. They are persisted but have no JSON keys, so a JSON load leaves them
     * false or null.
     */
    protected boolean isInPurchaseList;
    protected boolean isBought;
    protected String uppercaseName;

    @Ignore
    protected boolean isSelectedInFilter;


    public long _getId() {
        return _id;
    }

    public Ingredient() {
    }

    public long getItem_id() {
        return item_id;
    }

    public String getName() {
        return name;
    }

    public int getMeasure() {
        return measure;
    }

    public long getCategory() {
        return category;
    }

    /**
     * This setter pair and setInPurchaseList below all act on the same isInPurchaseList field.
     */
    public boolean isInPurhuacesList() {
        return isInPurchaseList;
    }

    public void setInPurhuacesList(boolean inPurhuacesList) {
        isInPurchaseList = inPurhuacesList;
    }

    public boolean isBought() {
        return isBought;
    }

    public void setBought(boolean bought) {
        isBought = bought;
    }

    public void setCategory(long category) {
        this.category = category;
    }

    public void setInPurchaseList(boolean isInPurhuacesList) {
        this.isInPurchaseList = isInPurhuacesList;
    }


    public String getUppercaseName() {
        return uppercaseName;
    }

    /**
     * Keeps uppercaseName in step with name, using the device's default locale. A null name throws
     * NullPointerException at toUpperCase.
     */
    public void setName(String name) {
        this.name = name;
        this.uppercaseName = name.toUpperCase(Locale.getDefault());
    }


    public boolean isSelectedInFilter() {
        return isSelectedInFilter;
    }

    public void setSelectedInFilter(boolean selectedIfFilter) {
        isSelectedInFilter = selectedIfFilter;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine values, written in the same order the Parcel constructor reads them. _id goes
        // through writeValue so that a null Long is preserved.
        dest.writeString(this.name);
        dest.writeInt(this.measure);
        dest.writeLong(this.category);
        dest.writeByte(this.isInPurchaseList ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isBought ? (byte) 1 : (byte) 0);
        dest.writeString(this.uppercaseName);
        dest.writeByte(this.isSelectedInFilter ? (byte) 1:(byte) 0);
        dest.writeValue(this._id);
        dest.writeLong(this.item_id);
    }

    private Ingredient(Parcel in) {
        this.name = in.readString();
        this.measure = in.readInt();
        this.category = in.readLong();
        this.isInPurchaseList = in.readByte() != 0;
        this.isBought = in.readByte() != 0;
        this.uppercaseName = in.readString();
        this.isSelectedInFilter = in.readByte()!=0;
        this._id = (Long) in.readValue(Long.class.getClassLoader());
        this.item_id = in.readLong();
    }

    public static final Parcelable.Creator<Ingredient> CREATOR = new Parcelable.Creator<Ingredient>() {
        @Override
        public Ingredient createFromParcel(Parcel source) {
            return new Ingredient(source);
        }

        @Override
        public Ingredient[] newArray(int size) {
            return new Ingredient[size];
        }
    };

}
