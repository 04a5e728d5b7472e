/*
 * Stand-in for the in-app billing helper's IabResult, not the real one (see IabHelper): the
 * response code of one billing call.
 */
package ru.cynetro.tvfood.utils.billing;

public class IabResult {
    private final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
