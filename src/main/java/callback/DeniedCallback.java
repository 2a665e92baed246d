package callback;

import java.util.List;

import permission.Permission;

/** Told when the user refused some of the requested permissions: the first refused one, and all of them. */
public interface DeniedCallback {
    void onDenied(Permission permission, List deniedList);
}
