// Stand-in for GPUImage's TextureRotationUtil (minified as pd.c_2): texture coordinates for a rotation.
package pd;

/**
 * Returns copied texture coordinates for a rotation; flipHorizontal swaps each even-index x
 * between 0 and 1.
 */
public class c_2 {
    private static final float[] NORMAL = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    private static final float[] ROT_90 = {1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f};
    private static final float[] ROT_180 = {1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f};
    private static final float[] ROT_270 = {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};

    /** getRotation(rotation, flipHorizontal) */
    public static float[] b(b_2 rotation, boolean flipHorizontal) {
        float[] c;
        switch (rotation) {
            case ROTATION_90: c = ROT_90.clone(); break;
            case ROTATION_180: c = ROT_180.clone(); break;
            case ROTATION_270: c = ROT_270.clone(); break;
            default: c = NORMAL.clone();
        }
        if (flipHorizontal) {
            for (int i = 0; i < c.length; i += 2) c[i] = c[i] == 0f ? 1f : 0f;
        }
        return c;
    }
}
