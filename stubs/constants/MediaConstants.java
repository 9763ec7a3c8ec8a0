// Stand-in under an invented name for media constants: the default UUID is the nil UUID.
package constants;

import java.util.UUID;

public final class MediaConstants {
    public static final UUID DEFAULT_UUID = new UUID(0L, 0L);

    private MediaConstants() {
    }
}
