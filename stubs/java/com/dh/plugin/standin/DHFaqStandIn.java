/*
 * Stand-in for the FAQ and customer-chat service behind the SDK (not served as a package): it
 * keeps the user it was given and, instead of opening its screens, logs under "FaqStandIn".
 */
package com.dh.plugin.standin;

import android.app.Activity;
import android.util.Log;

import com.dh.plugin.base.IDHFaq;

import java.util.HashMap;

public class DHFaqStandIn implements IDHFaq {
    private static final String TAG = "FaqStandIn";
    private String uid = "";

    @Override
    public void setUid(String uid, HashMap<String, String> info) {
        this.uid = uid;
        Log.i(TAG, "user " + uid + " " + info);
    }

    @Override
    public void showChat(Activity activity) {
        Log.i(TAG, "chat for " + uid);
    }

    @Override
    public void showFaqs(Activity activity, HashMap<String, Object> options) {
        Log.i(TAG, "faqs for " + uid + " " + options);
    }
}
