/*
 * One method, so a lambda fits; grantResults[i] answers permissions[i].
 */
package hr.zalritro.arthur.common.utils;

/**
 * Gets the answer to a permission request, one result for each permission asked for.
 */
@FunctionalInterface
public interface PermissionResultCallback {
    void onResult(String[] permissions, int[] grantResults);
}
