/*
 * Pairs an ingredient id with the id of its category. The pair can be passed either as a
 * Parcelable or through Java serialization.
 */
package ru.cynetro.tvfood.recipes.filter;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ItemForIngredientsFilter implements Parcelable, Serializable {
	private long ingredientId;
	private long categoryId;

	/**
	 * The no-argument constructor leaves both ids at 0.
	 */
	public ItemForIngredientsFilter() {
	}

	public ItemForIngredientsFilter(long ingredientId, long categoryId) {
		this.ingredientId = ingredientId;
		this.categoryId = categoryId;
	}

	public long getIngredientId() {
		return ingredientId;
	}

	public void setIngredientId(long ingredientId) {
		this.ingredientId = ingredientId;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The ingredient id is written first and the category id second. The Parcel constructor
		// reads them back in that same order, so the two must change together.
		dest.writeLong(this.ingredientId);
		dest.writeLong(this.categoryId);
	}

	public static final Parcelable.Creator<ItemForIngredientsFilter> CREATOR = new Parcelable.Creator<ItemForIngredientsFilter>() {
		public ItemForIngredientsFilter createFromParcel(Parcel source) {
			return new ItemForIngredientsFilter(source);
		}

		public ItemForIngredientsFilter[] newArray(int size) {
			return new ItemForIngredientsFilter[size];
		}
	};

	private ItemForIngredientsFilter(Parcel in) {
		this.ingredientId = in.readLong();
		this.categoryId = in.readLong();
	}
}
