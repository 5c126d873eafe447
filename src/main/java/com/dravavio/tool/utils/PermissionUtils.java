package com.dravavio.tool.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Permission checks and requests by group name (PHONE, MICROPHONE, LOCATION, STORAGE, CAMERA; any
 * other name is taken as one android.permission name). A group is granted when all its
 * permissions are. Results name the groups as requested.
 */
public class PermissionUtils {

    public interface Callback {
        void onGranted(@NonNull List<String> granted);

        /** denied holds every denied group; deniedForever those the system will no longer ask for. */
        void onDenied(@NonNull List<String> deniedForever, @NonNull List<String> denied);
    }

    public interface ResultCallback extends Callback {
    }

    private static final int REQUEST_CODE = 0x5045;

    private final String[] groups;

    private Callback callback;

    private PermissionUtils(String[] groups) {
        this.groups = groups;
    }

    public static PermissionUtils permission(String... groups) {
        return new PermissionUtils(groups);
    }

    public PermissionUtils callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public static boolean isGranted(String group) {
        for (String permission : permissionsOf(group)) {
            if (ContextCompat.checkSelfPermission(AppContextHolder.getAppContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    static String[] permissionsOf(String group) {
        switch (group) {
            case "PHONE":
                return new String[]{Manifest.permission.READ_PHONE_STATE};
            case "MICROPHONE":
                return new String[]{Manifest.permission.RECORD_AUDIO};
            case "LOCATION":
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case "CAMERA":
                return new String[]{Manifest.permission.CAMERA};
            case "STORAGE":
                // picking images: media permission from 13, read-only from 11 (writes are scoped)
                if (Build.VERSION.SDK_INT >= 33) {
                    return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                } else if (Build.VERSION.SDK_INT >= 30) {
                    return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                }
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            default:
                return new String[]{group};
        }
    }

    /**
     * Answers at once when every group is already granted; otherwise asks for the missing
     * permissions from a transparent activity and answers once the user has replied.
     */
    public void request() {
        final Set<String> missing = new LinkedHashSet<>();
        for (String group : groups) {
            for (String permission : permissionsOf(group)) {
                if (ContextCompat.checkSelfPermission(AppContextHolder.getAppContext(), permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            report(Collections.<String>emptySet(), Collections.<String>emptySet());
            return;
        }
        UtilsTransActivity.start(new UtilsTransActivity.TransActivityDelegate() {
            @Override
            public void onCreated(@NonNull UtilsTransActivity activity, Bundle savedInstanceState) {
                super.onCreated(activity, savedInstanceState);
                ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
            }

            @Override
            public void onRequestPermissionsResult(@NonNull UtilsTransActivity activity, int requestCode,
                                                   @NonNull String[] permissions, @NonNull int[] grantResults) {
                if (requestCode != REQUEST_CODE) {
                    return;
                }
                Set<String> granted = new HashSet<>();
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        granted.add(permissions[i]);
                    }
                }
                Set<String> denied = new HashSet<>();
                Set<String> deniedForever = new HashSet<>();
                for (String permission : missing) {
                    if (!granted.contains(permission)) {
                        denied.add(permission);
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                            deniedForever.add(permission);
                        }
                    }
                }
                activity.finish();
                report(denied, deniedForever);
            }
        });
    }

    private void report(Set<String> denied, Set<String> deniedForever) {
        List<String> grantedGroups = new ArrayList<>();
        List<String> deniedGroups = new ArrayList<>();
        List<String> foreverGroups = new ArrayList<>();
        for (String group : groups) {
            List<String> permissions = Arrays.asList(permissionsOf(group));
            if (Collections.disjoint(permissions, denied)) {
                grantedGroups.add(group);
            } else {
                deniedGroups.add(group);
            }
            if (!Collections.disjoint(permissions, deniedForever)) {
                foreverGroups.add(group);
            }
        }
        if (callback == null) {
            return;
        }
        if (deniedGroups.isEmpty()) {
            callback.onGranted(grantedGroups);
        } else {
            callback.onDenied(foreverGroups, deniedGroups);
        }
    }
}
