// Stand-in for GPUImage's Rotation enum (minified as pd.b_2).
package pd;

public enum b_2 {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
