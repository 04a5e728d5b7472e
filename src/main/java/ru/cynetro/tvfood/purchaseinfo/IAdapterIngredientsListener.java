/*
 * AdapterIngredients reports through it when a row is checked or deleted.
 */
package ru.cynetro.tvfood.purchaseinfo;

public interface IAdapterIngredientsListener {
    void deleted();
    void selected(boolean isChecked);
}
