/*
 * Typed call answer: onSuccess with the result, or onFailure, whose throwable may be null.
 */
package com.dh.callback;

public interface IDHUnionSDKCallback<T> {
	void onSuccess(T result);

	void onFailure(Throwable throwable, int code, String msg);
}
