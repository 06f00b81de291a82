package com.zentafen.yssc.utils.permission;

import androidx.annotation.NonNull;

/**
 * The outcomes of a runtime-permission request made through PermissionFragmentHelper.
 */
public interface OnPermissionCallback {

    //用户允许了请求的权限
    void onPermissionGranted(@NonNull String[] permissionName);

    //用户拒绝了请求的权限，之后还可以再请求
    void onPermissionDeclined(@NonNull String[] permissionName);

    //请求前已经拥有该权限
    void onPermissionPreGranted(@NonNull String permissionsName);

    //之前被拒绝过，应先说明原因再调用 requestAfterExplanation
    void onPermissionNeedExplanation(@NonNull String permissionName);

    //被永久拒绝，只能去系统设置里打开
    void onPermissionReallyDeclined(@NonNull String permissionName);

    //系统版本不需要运行时权限
    void onNoPermissionNeeded();
}
