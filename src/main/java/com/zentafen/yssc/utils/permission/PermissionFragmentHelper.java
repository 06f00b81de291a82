package com.zentafen.yssc.utils.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests runtime permissions through a fragment and reports the outcome to a callback. The
 * fragment must hand its onRequestPermissionsResult on to this helper.
 */
public class PermissionFragmentHelper {

    private static final int REQUEST_PERMISSIONS = 1;

    private final Fragment fragment;
    private final OnPermissionCallback callback;
    private boolean forceAccepting;

    private PermissionFragmentHelper(Fragment fragment, OnPermissionCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    public static PermissionFragmentHelper getInstance(@NonNull Fragment fragment, @NonNull OnPermissionCallback callback) {
        return new PermissionFragmentHelper(fragment, callback);
    }

    /**
     * With forceAccepting, a declined permission is asked for again until it is granted or
     * declined for good.
     */
    public PermissionFragmentHelper setForceAccepting(boolean forceAccepting) {
        this.forceAccepting = forceAccepting;
        return this;
    }

    /**
     * Requests the permission, or tells the callback that it is already granted or that it was
     * declined before and needs an explanation first.
     */
    public PermissionFragmentHelper request(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onNoPermissionNeeded();
        } else if (isPermissionGranted(permission)) {
            callback.onPermissionPreGranted(permission);
        } else if (fragment.shouldShowRequestPermissionRationale(permission)) {
            callback.onPermissionNeedExplanation(permission);
        } else {
            requestAfterExplanation(permission);
        }
        return this;
    }

    public void requestAfterExplanation(String... permissions) {
        fragment.requestPermissions(permissions, REQUEST_PERMISSIONS);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An interrupted request comes back with no permissions: it answers nothing.
        if (requestCode != REQUEST_PERMISSIONS || permissions.length == 0) return;
        List<String> declined = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) declined.add(permissions[i]);
        }
        if (declined.isEmpty()) {
            callback.onPermissionGranted(permissions);
            return;
        }
        List<String> askAgain = new ArrayList<>();
        for (String permission : declined) {
            // Without a rationale to show, the user chose "don't ask again" and only settings help.
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                askAgain.add(permission);
            } else {
                callback.onPermissionReallyDeclined(permission);
            }
        }
        if (!askAgain.isEmpty()) {
            if (forceAccepting) {
                requestAfterExplanation(askAgain.toArray(new String[0]));
            } else {
                callback.onPermissionDeclined(askAgain.toArray(new String[0]));
            }
        }
    }

    public boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    //打开应用详情设置页
    public void openSettingsScreen() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", fragment.requireContext().getPackageName(), null));
        fragment.startActivity(intent);
    }
}
