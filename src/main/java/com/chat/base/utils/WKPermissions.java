/*
 * Requests runtime permissions for a FragmentActivity. Only permissions not yet granted are
 * considered: if none are missing, onResult(true) fires at once; otherwise a dialog shows the
 * description, and OK requests the missing ones through the activity's result registry. Cancel,
 * back or a tap outside reports clickResult(true) and then onResult(false).
 */
package com.chat.base.utils;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 权限申请：已全部授予时直接回调；否则先说明用途，用户同意后向系统申请。
 */
public class WKPermissions {
    /**
     * Makes each registry key unique so overlapping requests do not replace each other's
     * callbacks.
     */
    private final AtomicInteger requestSeq = new AtomicInteger();

    private WKPermissions() {
    }

    private static class Holder {
        private static final WKPermissions INSTANCE = new WKPermissions();
    }

    public static WKPermissions getInstance() {
        return Holder.INSTANCE;
    }

    public interface IPermissionResult {
        void onResult(boolean result);

        void clickResult(boolean isCancel);
    }

    public void checkPermissions(IPermissionResult iPermissionResult, FragmentActivity activity, String desc, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            iPermissionResult.onResult(true);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(desc)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    iPermissionResult.clickResult(true);
                    iPermissionResult.onResult(false);
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    iPermissionResult.clickResult(false);
                    request(activity, missing, iPermissionResult);
                })
                .setOnCancelListener(dialog -> {
                    iPermissionResult.clickResult(true);
                    iPermissionResult.onResult(false);
                })
                .show();
    }

    @SuppressWarnings("unchecked")
    private void request(FragmentActivity activity, List<String> permissions, IPermissionResult iPermissionResult) {
        // A one-element array lets the callback reach the launcher that register is still
        // returning.
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        // Registering on the registry directly, without a lifecycle owner, works after the
        // activity has started, but the entry then stays until it is unregistered.
        launcher[0] = activity.getActivityResultRegistry().register("wk_permissions_" + requestSeq.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(), granted -> {
                    launcher[0].unregister();
                    // Granted only when the result holds entries and none is false; an empty
                    // result counts as denied.
                    iPermissionResult.onResult(!granted.isEmpty() && !granted.containsValue(false));
                });
        launcher[0].launch(permissions.toArray(new String[0]));
    }
}
