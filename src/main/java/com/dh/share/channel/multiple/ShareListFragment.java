/*
 * Shows a full-width dialog pinned to the bottom of the screen, with a grid of share channels, and
 * hands the chosen channel's share request to the matching ShareChannel. newInstance packs the
 * channel names, share type and payload into arguments, and onCreate copies them into static
 * fields that the adapter and the click handler read. A tap looks the channel up through
 * ShareHelper, tells the ChannelSelectCallback, then calls one of four share methods according to
 * the type. ShareUnionCallback closes the dialog and reports to the callback given to setCallback,
 * with result 0 for success and 1 for failure. A tap on the container, the cancel button or a
 * cancelled dialog reports a failure with "user cancel".
 */
package com.dh.share.channel.multiple;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dh.DHSDKConst;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.share.ShareChannel;
import com.dh.share.helper.ShareHelper;

import java.util.HashMap;
import java.util.IdentityHashMap;

public class ShareListFragment extends DialogFragment {
    private ShareListAdapter adapter;
    /**
     * Static, so the channels, type and payload are shared by every instance, and a later onCreate
     * with arguments overwrites them for all of them. The adapter and the click listener read
     * these fields, not the arguments.
     */
    private static String[] shareChannels;
    /**
     * Stays -1 until arguments arrive, and the click handler ignores taps while the value is
     * outside 0..3.
     */
    private static int shareType = -1;
    /**
     * Holds the payload under the key "data". It is read as a HashMap for types 0 to 2 and as an
     * IdentityHashMap for type 3.
     */
    private static Bundle shareData;
    private IDHSDKCallback mCallback;
    private ChannelSelectCallback channelSelectCallback;
    private GridView gridView;

    /**
     * Use this factory so that onCreate finds the arguments, and keep the keys here the same as
     * the ones read there. Set the callbacks before a tap or a result arrives, because null
     * callbacks are skipped.
     */
    public static ShareListFragment newInstance(String[] shareChannel, int shareType, Bundle data) {
        ShareListFragment fragment = new ShareListFragment();
        Bundle args = new Bundle();
        args.putStringArray("shareChannel", shareChannel);
        args.putInt("shareType", shareType);
        args.putBundle("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The language is also applied in onResume, in onConfigurationChanged and for each grid
        // cell, so the labels follow the current setting.
        DHUIHelper.setLanguage(activity);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across activity recreation, and onDestroyView relies on this to
        // keep the old dialog's dismissal from reaching onDismiss.
        setRetainInstance(true);

        Bundle args = getArguments();
        // Without arguments, the static fields keep the values an earlier instance left. If no
        // channel list was ever set, onViewStateRestored dismisses the dialog.
        if (args != null) {
            shareChannels = args.getStringArray("shareChannel");
            shareType = args.getInt("shareType");
            shareData = args.getBundle("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = inflater.getContext();
        View rootView = inflater.inflate(DHResourceUtils.getLayout("dh_share_list_dialog", ctx),
                container, false);
        // A tap on the container is handled like the cancel button: the dialog closes, then a
        // failure is reported.
        rootView.findViewById(DHResourceUtils.getId("dh_share_list_container", ctx)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("onClick cancel container");
                        // dismissAllowingStateLoss does not go through onCancel, so the failure is
                        // reported only once, here. onDismiss still runs and sends an empty
                        // channel name.
                        dismissDialog();
                        callbackFail("user cancel");
                    }
                });
        rootView.findViewById(DHResourceUtils.getId("dh_share_cancel_btn", ctx)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("onClick cancel button");
                        dismissDialog();
                        callbackFail("user cancel");
                    }
                });
        gridView = rootView.findViewById(DHResourceUtils.getId("dh_share_list", ctx));
        adapter = new ShareListAdapter();
        gridView.setAdapter(adapter);

        final ShareUnionCallback unionCallback = new ShareUnionCallback();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns "" when no channels are set, and the empty check below turns
                // that into a no-op.
                String channel = adapter.getItem(position);
                if (!TextUtils.isEmpty(channel)) {
                    // This is null when ShareHelper knows no channel by this name, and such a tap
                    // then does nothing after the check below.
                    final ShareChannel union = ShareHelper.findChannel(channel);
                    // The "facebook" channel is refused with a toast unless the named package is
                    // installed. The check runs before the null check on union, so it applies
                    // whatever the lookup returned.
                    if (channel.equals("facebook") && !DHAndroidUtils.isInstalled(getActivity(), "com.facebook.katana")) {
                        Toast.makeText(getActivity(), "facebook no installed", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (union != null) {
                        if (shareType < 0 || shareType > 3) {
                            return;
                        }
                        // The selection is reported before sharing starts, and onDismiss later
                        // sends "" to the same callback.
                        if (channelSelectCallback != null) {
                            channelSelectCallback.onChannelSelected(channel);
                        }
                        // 0 is links, 1 is photo, 2 is video and 3 is multimedia. For example,
                        // shareType 2 calls shareVideo with the HashMap stored under "data", and
                        // every branch reports back through unionCallback.
                        switch (shareType) {
                            case 1:
                                union.sharePhoto(getActivity(), (HashMap) shareData.getSerializable("data"), unionCallback);
                                break;
                            case 0:
                                union.shareLinks(getActivity(), (HashMap) shareData.getSerializable("data"), unionCallback);
                                break;
                            case 2:
                                union.shareVideo(getActivity(), (HashMap) shareData.getSerializable("data"), unionCallback);
                                break;
                            case 3:
                                union.shareMultiMedia(getActivity(), (IdentityHashMap) shareData.getSerializable("data"), unionCallback);
                                break;
                        }
                    }
                }
            }
        });

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        // An outside tap or the back key cancels the dialog, which reaches onCancel and reports
        // "user cancel". The full width is set later, in onStart.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().getWindow().setDimAmount(0);
        getDialog().getWindow().getAttributes().windowAnimations = DHResourceUtils.getStyle("anim_from_bottom", ctx);
        setCancelable(true);
        return rootView;
    }

    public void setCallback(IDHSDKCallback mCallback) {
        this.mCallback = mCallback;
    }

    public void setChannelSelectedCallback(ChannelSelectCallback callback) {
        this.channelSelectCallback = callback;
    }

    /**
     * Both results go under REQ_SHARE, with code 0 for success and 1 for failure. Nothing is
     * reported when no callback was set.
     */
    public void callbackOk(String data) {
        Log.d("callbackOk: " + data);
        if (mCallback != null) {
            mCallback.onDHSDKResult(DHSDKConst.REQ_SHARE, 0, data);
        }
    }

    public void callbackFail(String data) {
        Log.d("callbackFail: " + data);
        if (mCallback != null) {
            mCallback.onDHSDKResult(DHSDKConst.REQ_SHARE, 1, data);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.v("onCancelDialog");
        callbackFail("user cancel");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.v("onDismiss");
        // Runs on every dismissal, including after a share result or a cancel, and passes an empty
        // channel name.
        if (channelSelectCallback != null) {
            channelSelectCallback.onChannelSelected("");
        }
    }

    /**
     * The retained fragment outlives its dialog when the activity is recreated. The old dialog's
     * dismissal must not reach onDismiss, or it would close the new one.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        DHUIHelper.setLanguage(getActivity());
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DHUIHelper.setLanguage(getActivity());
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        super.onStart();
        Log.v("onStart");
        // The width is set to MATCH_PARENT each time the fragment starts.
        adapterSize();
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.v("onViewStateRestored");
        // Dismisses when there is no activity or no channel list, for example when the fragment
        // was created without arguments.
        if (getActivity() == null || shareChannels == null) {
            dismissDialog();
        }
    }

    public void adapterSize() {
        // getDialog is null when the fragment is not shown as a dialog, and then nothing is
        // resized.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    public void showDialog(Activity activity) {
        // Each call adds the fragment under this fixed tag.
        show(activity.getFragmentManager(), "dh_share_list_fragment");
    }

    public void dismissDialog() {
        // Allows dismissal after the activity has saved its state, where a plain dismiss would
        // throw.
        dismissAllowingStateLoss();
    }

    /**
     * Receives the chosen channel name on a tap, and "" each time the dialog is dismissed.
     */
    public interface ChannelSelectCallback {
        void onChannelSelected(String channel);
    }

    /**
     * Backs the grid with the static channel array, with one cell per name in array order.
     */
    private class ShareListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shareChannels == null ? 0 : shareChannels.length;
        }

        @Override
        public String getItem(int position) {
            return shareChannels == null ? "" : shareChannels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Activity activity = getActivity();
            ShareListHolder shareHolder;
            // A recycled cell reuses the holder stored in its tag, so the child views are looked
            // up only when a cell is first inflated.
            if (convertView == null) {
                convertView = View.inflate(activity, DHResourceUtils.getLayout("dh_share_list_item", activity), null);
                shareHolder = new ShareListHolder(convertView);
                convertView.setTag(shareHolder);
            } else {
                shareHolder = (ShareListHolder) convertView.getTag();
            }

            String type = getItem(position);
            if (!DHTextUtils.isEmpty(type)) {
                DHUIHelper.setLanguage(activity);
                shareHolder.titleView.setText(type);

                // The icon is found by name, so the channel "facebook" needs a drawable named
                // dh_share_facebook. The label shows the raw channel name.
                int iconRes = DHResourceUtils.getDrawable("dh_share_" + type, activity);
                shareHolder.iconView.setImageResource(iconRes);
            }

            return convertView;
        }

        private class ShareListHolder {
            ImageView iconView;
            TextView titleView;

            ShareListHolder(View view) {
                iconView = view.findViewById(DHResourceUtils.getId("dh_share_img", view.getContext()));
                titleView = view.findViewById(DHResourceUtils.getId("dh_share_item", view.getContext()));
            }
        }

    }

    /**
     * A single instance, created in onCreateView, serves every tap on the grid.
     */
    private class ShareUnionCallback implements IDHSDKCallback {

        @Override
        public void onDHSDKResult(int api, int result, String msg) {
            Log.d("union share callback, request:" + api + ", result:" + result + ", data:" + msg);
            // Only share results are forwarded. The dialog closes before the result is passed on.
            if (api == DHSDKConst.REQ_SHARE) {
                dismissDialog();

                if (result == 0) {
                    callbackOk(msg);
                } else {
                    callbackFail(msg);
                }
            }
        }

    }

}
