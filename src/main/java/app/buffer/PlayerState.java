package app.buffer;

import kotlinx.serialization.KSerializer;

/** Shared constants of the generated serializers. */
public final class PlayerState {
    public static final KSerializer<?>[] EMPTY_SERIALIZERS = new KSerializer<?>[0];

    private PlayerState() {
    }
}
