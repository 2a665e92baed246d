// Stand-in for the screen-cast module's device (device.CastDevice, not served here): a renderer
// with an id and a name.
package device;

public class CastDevice {
    private final Info info;

    public CastDevice(int id, String name) {
        this.info = new Info(id, name);
    }

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private final int id;
        private final String name;

        Info(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
