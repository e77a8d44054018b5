/*
 * Runs the runtime permission flow for RegisterActivity over phone-state and both location
 * permissions. needsWithPermissionCheck calls needs() when all three are granted; otherwise it
 * passes a request object to showRationale or asks the system directly. The system's answer comes
 * back through onRequestPermissionsResult under REQUEST_NEEDS and goes to needs(), neverAskAgain()
 * or denied().
 */
package com.app.ui.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class RegisterActivityPermissionsDispatcher {
    private static final String[] PERMISSION_NEEDS = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};
    /**
     * onRequestPermissionsResult handles only this code; any other code does nothing.
     */
    private static final int REQUEST_NEEDS = 2;

    private RegisterActivityPermissionsDispatcher() {
    }

    static void needsWithPermissionCheck(RegisterActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDS)) {
            target.needs();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDS)) {
                target.showRationale(new RegisterActivityPermissionsDispatcher.RegisterActivityNeedsPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_NEEDS, REQUEST_NEEDS);
            }

        }
    }

    static void onRequestPermissionsResult(RegisterActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needs();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDS)) {
                    target.neverAskAgain();
                } else {
                    target.denied();
                }
            // This case falls through into an empty default, so nothing further runs.
            default:
        }
    }

    private static final class RegisterActivityNeedsPermissionRequest implements PermissionRequest {
        /**
         * A weak reference, so a kept request object does not hold the activity; proceed and
         * cancel do nothing once it has been collected.
         */
        private final WeakReference<RegisterActivity> weakTarget;

        private RegisterActivityNeedsPermissionRequest(RegisterActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            RegisterActivity target = this.weakTarget.get();
            if (target != null) {
                // Uses the same permissions and code as the direct request, so the result goes
                // through the same switch.
                ActivityCompat.requestPermissions(target, RegisterActivityPermissionsDispatcher.PERMISSION_NEEDS, REQUEST_NEEDS);
            }

        }

        public void cancel() {
            RegisterActivity target = this.weakTarget.get();
            if (target != null) {
                target.denied();
            }

        }
    }
}
