/*
 * Shows a dialog that can't be cancelled and lists the permissions held in its arguments; each
 * press of OK asks for them again under REQUEST_CODE. It closes and calls onGranted only when
 * verifyPermissions accepts a non-empty result, and the listener also hears onShow once the dialog
 * appears.
 */
package com.dh.framework.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.dh.framework.utils.DHPermissionUtils;

import java.util.ArrayList;

/**
 * Says why the listed permissions are needed and requests them; it stays until all are granted,
 * then tells the listener.
 */
public class DHPermissionDialog extends DialogFragment {
	private static final int REQUEST_CODE = 1024;
	/**
	 * Kept only in this field, not in the arguments, so a dialog the system re-creates has none;
	 * every use checks for null.
	 */
	private IPermissionListener permissionListener;

	/**
	 * The list goes into the arguments so it survives re-creation of the fragment; build dialogs
	 * through this method, since permissions() reads the list from there.
	 */
	public static DHPermissionDialog newInstance(ArrayList<String> permissions) {
		DHPermissionDialog dialog = new DHPermissionDialog();
		Bundle args = new Bundle();
		args.putStringArrayList("permissions", permissions);
		dialog.setArguments(args);
		return dialog;
	}

	public void setPermissionListener(IPermissionListener listener) {
		this.permissionListener = listener;
	}

	public void showDialog(FragmentManager manager, String tag) {
		show(manager, tag);
	}

	private String[] permissions() {
		ArrayList<String> list = getArguments().getStringArrayList("permissions");
		return list.toArray(new String[list.size()]);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Back presses and outside touches can't close it, so within this code it closes only
		// after a grant.
		setCancelable(false);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setMessage("The game needs storage access to save its data and phone access to tell this device apart. Please allow:\n"
						+ String.join("\n", permissions()))
				.setPositiveButton("OK", null)
				.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				// The button requests without closing the dialog, so a denial can be asked again.
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DHPermissionUtils.requestPermissions(DHPermissionDialog.this, permissions(), REQUEST_CODE);
					}
				});
				if (permissionListener != null) {
					permissionListener.onShow();
				}
			}
		});
		return dialog;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// grantResults is empty when the request was interrupted; results under other request
		// codes leave the dialog open.
		if (requestCode == REQUEST_CODE && grantResults.length > 0 && DHPermissionUtils.verifyPermissions(grantResults)) {
			// Allows state loss because the result may arrive after the activity has saved its
			// state, when dismiss() would throw.
			dismissAllowingStateLoss();
			if (permissionListener != null) {
				permissionListener.onGranted();
			}
		}
	}

	public interface IPermissionListener {
		void onGranted();

		void onShow();
	}
}
