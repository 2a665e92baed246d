package permission;

/** A runtime permission the user was asked for (its manifest name, e.g. android.permission.CAMERA). */
public class Permission {
    public final String name;

    public Permission(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
