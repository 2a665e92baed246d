package callback;

import java.util.List;

/** The outcome of a permission request: whether every permission was granted, and the two lists. */
public interface PermissionResultCallback {
    void onResult(boolean hasAllPermission, List grantedList, List deniedList);
}
