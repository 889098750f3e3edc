/*
 * Wraps runtime permission checks and requests for one activity and turns denials into toast
 * messages. Each request stores its code in requestId, and onRequestPermissionsResult acts only
 * when the returned code equals the one stored most recently. shouldShowPermissionRationale first
 * filters out permissions already granted and requests only the rest. A denied microphone
 * permission gets no message when any other permission in the same result was also denied.
 */
package cn.renberex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PermissionsUtil {

    /**
     * Scratch list rebuilt on every shouldShowPermissionRationale call; it holds only the
     * permissions from that call that are not yet granted.
     */
    private List<String> permissionList;
    private Activity context;
    /**
     * Overwritten by every request, so a late result for an earlier code is ignored once a newer
     * request has been made.
     */
    private int requestId;

    public PermissionsUtil(Activity context) {
        this.context = context;
        permissionList = new ArrayList<>();
    }

    /**
     * check permission
     */
    public void shouldShowPermissionRationale(int requestId, String... permission){

        this.requestId = requestId;
        // Cleared so entries from an earlier call do not get requested again.
        permissionList.clear();
        // 存入未被允许的权限
        for (int i = 0; i < permission.length; i++) {
            boolean flag = ContextCompat.checkSelfPermission(context,
                    permission[i]) != PackageManager.PERMISSION_GRANTED;

            if (flag) {
                permissionList.add(permission[i]);
            }
        }

        // When everything is already granted, no request is made and no result callback follows;
        // for example, passing only an already granted RECORD_AUDIO leaves the list empty.
        if (permissionList != null && !permissionList.isEmpty()) {
            String[] permissions = permissionList.toArray(new String[permissionList.size()]);
            requestPermissions(context,permissions);
        }
    }

    /**
     * check single permission
     * @param permission
     */
    public boolean hasPermission(String permission) {
        // Only checks; it never triggers a request.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * request permission
     * @param activity
     * @param permission
     */
    private void requestPermissions(Activity activity, String... permission) {
        // Uses the stored requestId, so callers must set it first, as
        // shouldShowPermissionRationale does.
        ActivityCompat.requestPermissions(activity, permission, requestId);
    }

    /**
     * request permissions
     * @param activity
     * @param permission
     * @param requestId
     */
    public void requestPermissions(Activity activity, String[] permission, int requestId) {
        this.requestId = requestId;

        ActivityCompat.requestPermissions(activity, permission, requestId);
    }

    /**
     * pass result callback
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Starts true and is cleared if any non-microphone permission in this result was denied.
        boolean bIsCheckAudio = true;
        String szPromptMsg = "";

        // 检测当前权限授权情况，是否已经允许
        if (requestCode == requestId) {
            // 其他权限被拒绝时，不再提示麦克风权限
            for (int k = 0; k < permissions.length; k++) {
                // Reads grantResults in parallel with permissions, so both arrays are expected to
                // have the same length. Example: RECORD_AUDIO and READ_PHONE_STATE both denied
                // clears the flag, so only the phone message is shown.
                if( permissions[k].equals(Manifest.permission.RECORD_AUDIO) == false &&  grantResults[k] == PackageManager.PERMISSION_DENIED) {
                    bIsCheckAudio = false;
                }
            }

            // 将权限及其授权结果放入Map中
            HashMap<String, Integer> permissionsList = new HashMap<>();
            for (int m = 0; m < permissions.length; m++) {
                // When a permission name repeats, the first result is kept. HashMap iteration
                // order is unspecified, so toasts may not appear in request order.
                if (!permissionsList.containsKey(permissions[m])) {
                    permissionsList.put(permissions[m], grantResults[m]);
                }
            }

            // 依次检测每个权限的授权情况
            Collection<String> collection = permissionsList.keySet();
            Iterator<String> itr = collection.iterator();
            while(itr.hasNext()){
                String permission = itr.next();
                Integer grantResult = permissionsList.get(permission);

                Log.e("Unity",permission + ", is grant " + grantResult + ", request id: "+requestCode);

                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    // Generic message used for any denied permission that is not matched by the
                    // switch below.
                    szPromptMsg = "我們需要該權限來保證您正常的遊戲體驗，請通過申請";
                    switch (permission) {
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            szPromptMsg = "我們需要【存儲權限】來記錄遊戲數據";
                            break;
                        case Manifest.permission.READ_PHONE_STATE:
                            szPromptMsg = "我們需要【電話權限】來區分您與他人的設備，不會用來撥打電話等";
                            break;

                        case Manifest.permission.RECORD_AUDIO:
                            if (bIsCheckAudio) {
                                szPromptMsg = "我們需要【麥克風權限】來讓您與遊戲中的朋友可以愉快的語音通話";
                            } else {
                                // An empty message suppresses the toast below.
                                szPromptMsg = "";
                            }
                            break;
                    }

                    if (!szPromptMsg.isEmpty()) {
                        // 权限被禁止提示
                        boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(context, permission);
                        if (showRequestPermission) {
                            Toast.makeText(context, "權限被禁止," + szPromptMsg + "，請到設置中開啟權限", Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(context, "權限被禁止," + szPromptMsg + "，請到設置中開啟權限", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置提示
     * @param context
     * @param message
     * @param szOKLabel
     * @param okListener
     */
    private static void showMessageOKCancel(Activity context, String message, String szOKLabel, DialogInterface.OnClickListener okListener) {
        // Builds a dialog with a single positive button and shows it at once on the given
        // activity.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(szOKLabel, okListener)
                .create()
                .show();
    }

    /**
     * 打开设置提示
     * @param activity
     * @param message
     */
    private static void openSettingActivity(final Activity activity, String message){
        // Clicking the button opens the app-details settings screen for this package through a
        // package-scheme URI.
        showMessageOKCancel(activity, message,"设置",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Log.d("ContentValues", "getPackageName(): " + activity.getPackageName());
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
    }

}
