/*
 * Carries the single Banner from the banner request, ignoring unknown JSON keys, and is Parcelable
 * so it can go into a Bundle or Intent, with the Banner written as a nested Parcelable.
 */
package ru.cynetro.tvfood.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerResponse implements Parcelable {

    private Banner banner;

    public Banner getBanner() {
        return banner;
    }

    @Override

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.banner, 0);
    }


    public BannerResponse() {

    }

    /**
     * Must read exactly what writeToParcel wrote; Banner's class loader is needed to recreate the
     * nested object, and a banner written as null comes back as null.
     */
    private BannerResponse(Parcel in) {
        this.banner = in.readParcelable(Banner.class.getClassLoader());
    }

    public static final Parcelable.Creator<BannerResponse> CREATOR = new Parcelable.Creator<BannerResponse>() {
        @Override
        public BannerResponse createFromParcel(Parcel source) {
            return new BannerResponse(source);
        }

        @Override
        public BannerResponse[] newArray(int size) {
            return new BannerResponse[size];
        }
    };
}
