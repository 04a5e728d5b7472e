/*
 * Cook record that Jackson fills from JSON, skipping unknown keys, and Sugar ORM stores in a
 * table. It is also a Parcelable, so it can be passed between Android components. The JSON
 * cooks_id is kept in a unique column, while the inherited _id is the row key. Only this class's
 * constructors set the two to the same value.
 */
package ru.cynetro.tvfood.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Unique;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Chief extends SugarRecord implements Parcelable {

    /**
     * Holds the cooks_id from JSON. The unique column means saving two records with the same value
     * breaks the constraint.
     */
    @JsonProperty("cooks_id")
    @Unique
    private long id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("photo_list")
    private String photoList;

    @Ignore
    private boolean isSelectedInFiler;

    /**
     * Returns the cooks_id value, not the inherited _id.
     */
    public long _getId() {
        return id;
    }

    public Chief() {
    }

    public Chief(long id, String name, boolean isSelectedInFiler) {
        this._id = id;
        this.id = id;
        this.name = name;
        this.isSelectedInFiler = isSelectedInFiler;
    }

    public Chief(long id, String name, boolean isSelectedInFiler, String photo) {
        this._id = id;
        this.id = id;
        this.name = name;
        this.isSelectedInFiler = isSelectedInFiler;
        this.photoList = photo;
    }

    public boolean isSelectedInFiler() {
        return isSelectedInFiler;
    }

    public void setSelectedInFiler(boolean selectedInFiler) {
        isSelectedInFiler = selectedInFiler;
    }

    public String getName() {
        return name;
    }

    public String getPhotoList() {
        return photoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly. writeValue is used for _id so
        // that a null Long survives the round trip.
        dest.writeString(this.name);
        dest.writeString(this.photoList);
        dest.writeByte(this.isSelectedInFiler ? (byte) 1 : (byte) 0);
        dest.writeValue(this._id);
        dest.writeLong(this.id);
    }

    private Chief(Parcel in) {
        this.name = in.readString();
        this.photoList = in.readString();
        this.isSelectedInFiler = in.readByte() != 0;
        this._id = (Long) in.readValue(Long.class.getClassLoader());
        this.id = in.readLong();
    }

    public static final Parcelable.Creator<Chief> CREATOR = new Parcelable.Creator<Chief>() {
        @Override
        public Chief createFromParcel(Parcel source) {
            return new Chief(source);
        }

        @Override
        public Chief[] newArray(int size) {
            return new Chief[size];
        }
    };
}
