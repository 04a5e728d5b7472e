/*
 * Callback the adapter invokes after deleting a list, so its owner can reload.
 */
package ru.cynetro.tvfood.purchases;

public interface IAdapterPurchasesListener {
	void deleted();
}
