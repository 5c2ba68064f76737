/*
 * A lazily created singleton that asks for runtime permissions and reports the outcome through
 * IPermissionsResult. chekPermissions stores the callback, then either calls passPermissons at
 * once when every permission is already granted or requests only the missing ones. The activity
 * must forward its onRequestPermissionsResult here so the stored callback receives passPermissons
 * or forbitPermissons. Each new check replaces the stored callback, so only the latest request is
 * answered.
 */
package com.meldavan.zoulujibuqi.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtils {
    /**
     * onRequestPermissionsResult ignores results carrying any other request code.
     */
    private static final int REQUEST_CODE = 100;
    private static PermissionsUtils permissionsUtils;
    private IPermissionsResult mPermissionsResult;

    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    /**
     * 全部已授权时直接回调passPermissons，否则请求缺少的权限，结果经onRequestPermissionsResult回调
     */
    public void chekPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        // Stored even when everything is already granted, so a later forwarded result still
        // reaches this callback.
        mPermissionsResult = permissionsResult;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionsResult.passPermissons();
        } else {
            // The system answers asynchronously in the activity's onRequestPermissionsResult,
            // which must pass the result to the method below.
            ActivityCompat.requestPermissions(context, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mPermissionsResult == null) {
            return;
        }
        // An interrupted request comes back with no results and counts as refused.
        boolean pass = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // A single refusal among several permissions makes the whole request fail.
                pass = false;
            }
        }
        if (pass) {
            mPermissionsResult.passPermissons();
        } else {
            mPermissionsResult.forbitPermissons();
        }
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
