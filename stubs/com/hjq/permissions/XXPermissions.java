/*
 * Small working replacement for the XXPermissions runtime-permission library (com.hjq.permissions).
 * Checks with the platform, asks for the missing permissions through a headless support Fragment
 * and reports the answer to the OnPermission callback.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XXPermissions {

    private final Activity mActivity;
    private String[] mPermissions = new String[0];

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    /**
     * Calls hasPermission at once when everything is granted; otherwise asks the user first.
     */
    public void request(OnPermission callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.hasPermission(new ArrayList<>(Arrays.asList(mPermissions)), true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.mAll = mPermissions;
        fragment.mAsk = denied.toArray(new String[0]);
        fragment.mCallback = callback;
        ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction()
                .add(fragment, PermissionFragment.class.getName()).commitAllowingStateLoss();
    }

    /**
     * Headless fragment that asks for the permissions once it is created and removes itself
     * after the answer.
     */
    public static class PermissionFragment extends Fragment {

        private static final int REQUEST_CODE = 1024;

        String[] mAll;
        String[] mAsk;
        OnPermission mCallback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            requestPermissions(mAsk, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> granted = new ArrayList<>(Arrays.asList(mAll));
            List<String> denied = new ArrayList<>();
            List<String> answered = Arrays.asList(permissions);
            for (String permission : mAsk) {
                int index = answered.indexOf(permission);
                if (index < 0 || grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    granted.remove(permission);
                    denied.add(permission);
                }
            }
            if (!granted.isEmpty()) {
                mCallback.hasPermission(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                boolean never = false;
                for (String permission : denied) {
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        never = true;
                    }
                }
                mCallback.noPermission(denied, never);
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
