/*
 * A Parcelable value read from JSON by Jackson and carried through Bundles inside saved state.
 */
package ru.cynetro.tvfood.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The app's own banner: an image path on the banner host and the link it opens.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Banner implements Parcelable {

    /**
     * Filled by Jackson from the JSON key; unknown keys are skipped because of the class
     * annotation.
     */
    @JsonProperty("image")
    private String image;

    @JsonProperty("url")
    private String url;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Banner(Parcel): image, then url.
        dest.writeString(this.image);
        dest.writeString(this.url);
    }

    /**
     * Jackson builds instances through this no-argument constructor and then sets the annotated
     * fields.
     */
    public Banner() {
    }

    private Banner(Parcel in) {
        this.image = in.readString();
        this.url = in.readString();
    }

    /**
     * Android looks up this field by its name, CREATOR, when it rebuilds a Banner from a Parcel.
     */
    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel source) {
            return new Banner(source);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
}
