/*
 * Callback run after subscription flags are refreshed from billing.
 */
package ru.cynetro.tvfood.billingActivity;

public interface IActivityBillingRequestListener {
    void success();
}
