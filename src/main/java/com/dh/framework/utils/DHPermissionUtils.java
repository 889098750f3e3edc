/*
 * Checks and requests Android runtime permissions, which exist from API 23 (M) onward; below that
 * every check reports granted. hasBasicPermission gathers the missing basic permissions with
 * checkBasicPermission and, if there are any, shows a DHPermissionDialog and returns false. The
 * static isChecking flag is set when that dialog is created and cleared only in its onGranted
 * callback, so while it is set further calls return true without checking.
 */
package com.dh.framework.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dh.framework.widget.DHPermissionDialog;

import java.util.ArrayList;

/**
 * 6.0 权限判断
 */
@TargetApi(Build.VERSION_CODES.M)
public abstract class DHPermissionUtils {

    private static boolean isChecking = false;

    /**
     * 检测基础权限是否全部授权(存储|基本电话)
     */
    public static boolean hasBasicPermission(final Activity context, final DHPermissionDialog.IPermissionListener permissionListener) {
        boolean result = true;

        // A true result here means no dialog is needed now, not that permissions are held: oversea
        // mode and a pending dialog both skip the check.
        if (DHAPPUtils.isOversea(context) || isChecking) {
            return result;
        }

        // 判断是否6.0以上
        if (!isMNC()) {
            return result; // 其它版本直接返回true
        }

        // 获取未授权的权限列表
        ArrayList<String> basicPermission = checkBasicPermission(context);

        // 如果有缺失权限就申请 没有就返回true
        if (basicPermission.size() > 0) {
            isChecking = true;

            // The wrapper clears isChecking before forwarding onGranted, so a caller that checks
            // again from inside its callback is not short-circuited.
            DHPermissionDialog dialog = DHPermissionDialog.newInstance(basicPermission);
            dialog.setPermissionListener(new DHPermissionDialog.IPermissionListener() {

                @Override
                public void onGranted() {
                    isChecking = false;
                    if (permissionListener != null) {
                        permissionListener.onGranted();
                    }
                }

                @Override
                public void onShow() {
                    if (permissionListener != null) {
                        permissionListener.onShow();
                    }
                }
            });

            if (context != null) {
                dialog.showDialog(context.getFragmentManager(), "permission_dialog");
            }
            // false tells the caller that permissions were missing; completion is reported later
            // through the listener's onGranted.
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    /**
     * 检测基础权限
     * <li>存储卡</li>
     * <li>基本电话</li>
     */
    static ArrayList<String> checkBasicPermission(Context context) {
        ArrayList<String> basicPermission = new ArrayList<String>();

        if (!isMNC()) {
            return basicPermission; // 其它版本直接返回
        }

        // The context must be an Activity, since it is cast here; READ_PHONE_STATE is requested
        // only outside oversea mode, while both storage permissions are checked in every mode.
        if (DHAPPUtils.isChina((Activity)context)&&!hasSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            basicPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!hasSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            basicPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!hasSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            basicPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return basicPermission;
    }

    /**
     * 判断授权是否成功
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // Verify that each required permission has been granted, otherwise
        // return false.
        for (int result : grantResults) {
            // PERMISSION_GRANTED is 0 and a denial is -1, so {0, -1} returns false, while an empty
            // array returns true.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断授权是否成功
     */
    public static boolean verifyPermission(int grantResult) {
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * 是否有多个权限
     *
     * @param context
     * @param permissions
     * @return 有权限返回true，没有权限返回false（context 为空时返回true）
     */
    public static boolean hasSelfPermission(Context context, String[] permissions) {
        boolean result = true;
        if (!isMNC()) {
            return result; // 其它版本直接返回
        }
        for (String permission : permissions) {
            // A null context never fails the check, so this overload returns true for it, unlike
            // the single-permission version, which returns false.
            if (context != null && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return result;
    }

    /**
     * 是否有权限
     *
     * @param context
     * @param permission
     * @return 有权限返回true，没有权限返回false
     */
    public static boolean hasSelfPermission(Context context, String permission) {
        if (!isMNC()) {
            return true; // 其它版本直接返回
        }
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @param activity
     * @param permission
     * @see Activity#shouldShowRequestPermissionRationale(String)
     */
    public static boolean shouldShowPermissionRational(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * 动态获取权限，Android 6.0 新特性，一些保护权限，除了要在AndroidManifest中声明权限，还要使用如下代码动态获取
     *
     * @param activity
     * @param permissions
     * @param requestCode
     * @see Activity#requestPermissions(String[], int);
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // The outcome arrives in the activity's onRequestPermissionsResult with the same
        // requestCode, where verifyPermissions can check the grant results.
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * 动态获取权限，Android 6.0 新特性，一些保护权限，除了要在AndroidManifest中声明权限，还要使用如下代码动态获取
     *
     * @param fragment
     * @param permissions
     * @param requestCode
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    /**
     * 是否为 Android 6.0 及以上
     */
    public static boolean isMNC() {
        // Android 6.0 is the first release with runtime permissions.
        return (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT);
    }


    /**
     * 始终返回false
     *
     * @param context
     * @param perm
     * @return boolean false
     */
    public static boolean hasPermission(Context context, String perm) {
        return false;
    }
}
