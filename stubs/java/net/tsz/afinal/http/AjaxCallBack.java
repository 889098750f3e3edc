/*
 * Stand-in for afinal's HTTP callback (the afinal library is not served as a package): the
 * answer of a request, success or failure.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable t, int errorNo, String strMsg);
}
