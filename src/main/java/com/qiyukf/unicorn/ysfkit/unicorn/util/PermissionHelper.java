/*
 * Used as a chain: with(fragment), then permissions(...) and callback(...), both needed before
 * request(). Each request registers a launcher on the host activity's result registry, launches
 * it, and reports one verdict to the callback.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.util;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import java.util.Map;

/**
 * Asks for runtime permissions on behalf of a fragment; permissions already held are granted at once.
 */
public class PermissionHelper {

    public interface Callback {
        void onGranted();

        void onDenied();
    }

    private final Fragment fragment;
    private String[] permissions;
    private Callback callback;
    private ActivityResultLauncher<String[]> launcher;

    private PermissionHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public static PermissionHelper with(Fragment fragment) {
        return new PermissionHelper(fragment);
    }

    public PermissionHelper permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionHelper callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        // Registering on the registry by key needs no lifecycle owner. requireActivity throws if
        // the fragment is not attached. The callback fires only after launch, so launcher is
        // already set when it runs.
        launcher = fragment.requireActivity().getActivityResultRegistry().register("ysf_permission",
                new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        // Unregistering on the result frees the key "ysf_permission" for the next
                        // request.
                        launcher.unregister();
                        // Granted only when every requested permission came back true; an empty
                        // map, as from a cancelled request, counts as denied.
                        if (!result.isEmpty() && !result.containsValue(false)) {
                            callback.onGranted();
                        } else {
                            callback.onDenied();
                        }
                    }
                });
        launcher.launch(permissions);
    }
}
