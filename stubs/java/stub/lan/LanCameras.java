package stub.lan;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the cameras on the local network (no device or search protocol is rebuilt
 * here). A run places cameras on it, each a UID with its IP address; a LAN search returns the
 * cameras placed, in the order they were placed.
 */
public final class LanCameras {

    /** One camera on the LAN. */
    public static final class Camera {
        public final String uid;
        public final String ip;

        Camera(String uid, String ip) {
            this.uid = uid;
            this.ip = ip;
        }
    }

    private static final List<Camera> CAMERAS = new ArrayList<>();

    private LanCameras() {
    }

    /** Puts a camera on the LAN. */
    public static synchronized void place(String uid, String ip) {
        CAMERAS.add(new Camera(uid, ip));
    }

    /** Takes every camera off the LAN. */
    public static synchronized void clear() {
        CAMERAS.clear();
    }

    /** The cameras on the LAN now. */
    public static synchronized List<Camera> search() {
        return new ArrayList<>(CAMERAS);
    }
}
