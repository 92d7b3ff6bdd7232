/*
 * Callback that receives the outcome of a charge along with the user involved.
 */
package com.galnovio.sdk.pay;

import com.galnovio.sdk.uc.User;

public interface GfanChargeCallback {
	void onSuccess(User user);

	void onError(User user);
}
