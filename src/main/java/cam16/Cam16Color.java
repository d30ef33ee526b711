/*
 * Converts between packed ARGB integers and CAM16 appearance values (hue, chroma, lightness), plus
 * the CAM16-UCS coordinates J*, a* and b*. fromInt runs the forward chain: each channel goes
 * through b_2.b, then the matrix b_2.d to XYZ, then b_2.a, then per-channel scaling,
 * sign-preserving compression, and finally the opponent components that hue, lightness and chroma
 * come from. fromJch builds an instance straight from J, C and h and computes only the UCS fields.
 * toInt walks the chain backward for a supplied conditions object and ends by passing XYZ to
 * Y0.a_2.a.
 */
package cam16;

import X0.b_2;
import X0.m_2;

import android.graphics.Color;

/*
  CAM16 color appearance model.
 */
public final class Cam16Color {
    //A hue angle, range: [0, 360)
    public final float hue;
    /**
     * Chroma C. It is 0 for a zero opponent magnitude, and toInt reads it back together with
     * lightness.
     */
    public final float chroma;
    /**
     * Lightness J. An achromatic response equal to the conditions' a value gives exactly 100.
     */
    public final float lightness;
    /**
     * UCS lightness J* = 1.7J/(1+0.007J). For example, J = 50 gives 85/1.35 ≈ 62.96.
     */
    public final float jstar;
    /**
     * a* and b* are M* projected on the cosine and sine of the hue, so they are Cartesian and can
     * be negative.
     */
    public final float astar;
    public final float bstar;

    /**
     * Stores all six values without range checks. Each factory derives the UCS fields from the
     * appearance values it is given, so the two stay consistent.
     */
    public Cam16Color(float hue, float chroma, float lightness, float jstar, float astar, float bstar) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.jstar = jstar;
        this.astar = astar;
        this.bstar = bstar;
    }

    /**
     * Creates a CAM16 color in the default viewing conditions.
     * @param color ARGB representation of a color in a color space
     */
    public static Cam16Color fromInt(final int color) {
        final m_2 viewingConditions = m_2.k;
        // Transform ARGB int to XYZ
        final float redL = b_2.b(Color.red(color));
        final float greenL = b_2.b(Color.green(color));
        final float blueL = b_2.b(Color.blue(color));
        // The three channel values, after b_2.b, are combined by the rows of matrix b_2.d. toInt
        // uses the separate matrix b_2.b on the way back.
        final float x = (b_2.d[0][0] * redL + b_2.d[0][1] * greenL
                + b_2.d[0][2] * blueL);
        final float y = (b_2.d[1][0] * redL + b_2.d[1][1] * greenL
                + b_2.d[1][2] * blueL);
        final float z = (b_2.d[2][0] * redL + b_2.d[2][1] * greenL
                + b_2.d[2][2] * blueL);

        // Transform XYZ to 'cone'/'rgb' responses
        final float r = (b_2.a[0][0] * x + b_2.a[0][1] * y + b_2.a[0][2] * z);
        final float g = (b_2.a[1][0] * x + b_2.a[1][1] * y + b_2.a[1][2] * z);
        final float b = (b_2.a[2][0] * x + b_2.a[2][1] * y + b_2.a[2][2] * z);
        // Each cone response is multiplied by its entry in viewingConditions.g. toInt divides by
        // the same entries before returning to XYZ.
        final float rD = viewingConditions.g[0] * r;
        final float gD = viewingConditions.g[1] * g;
        final float bD = viewingConditions.g[2] * b;

        // The power is applied to the magnitude and the sign is restored afterward, so negative
        // responses left by the matrices stay finite instead of producing NaN.
        final float rAF = (float) Math.pow(viewingConditions.h * Math.abs(rD) / 100.0, 0.42);
        final float gAF = (float) Math.pow(viewingConditions.h * Math.abs(gD) / 100.0, 0.42);
        final float bAF = (float) Math.pow(viewingConditions.h * Math.abs(bD) / 100.0, 0.42);
        // The curve levels off toward 400. For example, rAF = 27.13 gives 400*27.13/54.26 = 200.
        final float rA = Math.signum(rD) * 400.0f * rAF / (rAF + 27.13f);
        final float gA = Math.signum(gD) * 400.0f * gAF / (gAF + 27.13f);
        final float bA = Math.signum(bD) * 400.0f * bAF / (bAF + 27.13f);

        // redness-greenness
        final float a = (float) (11.0 * rA + -12.0 * gA + bA) / 11.0f;
        // yellowness-blueness
        final float b2 = (float) (rA + gA - 2.0 * bA) / 9.0f;
        // auxiliary components
        final float u = (20.0f * rA + 20.0f * gA + 21.0f * bA) / 20.0f;
        final float p2 = (40.0f * rA + 20.0f * gA + bA) / 20.0f;
        // hue
        final float atan2 = (float) Math.atan2(b2, a);
        final float atanDegrees = atan2 * 180.0f / 3.1415927f;
        // Folds the atan2 angle into [0, 360). For example, -90 degrees becomes 270.
        final float h = atanDegrees < 0
                ? atanDegrees + 360.0f
                : atanDegrees >= 360 ? atanDegrees - 360.0f: atanDegrees;
        final float hRad = h * 3.1415927f / 180.0f;
        // achromatic response to color
        final float ac = p2 * viewingConditions.b;

        // CAM16 lightness
        final float power = viewingConditions.j * viewingConditions.d;
        // A ratio of ac to viewingConditions.a of 1 gives lightness 100, and ac = 0 gives 0.
        final float lightnessJ = 100.0f * (float) Math.pow(ac / viewingConditions.a, power);

        // CAM16 chroma and colorfulness
        final float huePrime = (h < 20.14) ? h + 360 : h;
        final float eHue = 0.25f * (float) (Math.cos(huePrime * Math.PI / 180.0 + 2.0) + 3.8);
        final float p1 = 50000.0f / 13.0f * eHue * viewingConditions.e * viewingConditions.c;
        // The 0.305 offset keeps the divisor positive for black, where every response and u are 0.
        final float t = (p1 * (float) Math.sqrt(a * a + b2 * b2)) / (u + 0.305f);
        final float alpha2 = (float) Math.pow(1.64 - Math.pow(0.29, viewingConditions.f), 0.73)
                * (float) Math.pow(t, 0.9);
        // Chroma is alpha times sqrt(J/100). toInt recovers alpha by dividing chroma by that same
        // root.
        final float chromaJ = alpha2 * (float) Math.sqrt(lightnessJ / 100.0);
        final float colorfulnessM = viewingConditions.i * chromaJ;

        // CAM16-UCS components
        final float jstar = (1.7f * lightnessJ) / (1.0f + 0.007f * lightnessJ);
        // M* = ln(1+0.0228M)/0.0228, since 43.85965 ≈ 1/0.0228. M = 0 gives M* = 0 and so a* = b*
        // = 0.
        final float mstar = (float) Math.log(1.0f + 0.0228f * colorfulnessM) * 43.85965f;
        final float astar = mstar * (float) Math.cos(hRad);
        final float bstar = mstar * (float) Math.sin(hRad);
        return new Cam16Color(h, chromaJ, lightnessJ, jstar, astar, bstar);
    }

    /**
     * @param j CAM16 lightness
     * @param c CAM16 chroma
     * @param h CAM16 hue
     */
    public static Cam16Color fromJch(final float j, final float c, final float h) {
        final m_2 viewingConditions = m_2.k;
        // CAM16-UCS components
        final float cC = c;
        // As in fromInt, colorfulness is chroma times viewingConditions.i before the logarithmic
        // UCS compression.
        final float mstar = (float) Math.log(1.0f + 0.0228 * (c * viewingConditions.i))
                * 43.85965f;
        final float hRad = 3.1415927f * h / 180.0f;
        final float astar = mstar * (float) Math.cos(hRad);
        final float bstar = mstar * (float) Math.sin(hRad);
        // j is stored as lightness and converted to J* with the same formula fromInt uses.
        return new Cam16Color(h, cC, j,
                ((1.7f * j) / (1.0f + 0.007f * j)), astar, bstar);
    }

    /*
    returns ARGB.
     */
    public final int toInt(final m_2 viewingConditions) {
        // Zero chroma or zero lightness forces alpha to 0, which also avoids dividing by sqrt(0)
        // for black. That zero then makes t and gamma 0.
        float alpha =
                chroma == 0.0 || lightness == 0.0
                        ? 0.0f
                        : chroma / (float) Math.sqrt(lightness / 100.0);
        // Undoes fromInt's alpha = k*t^0.9 by dividing out the same k and raising the result to
        // 1/0.9.
        float t =
                (float)
                        Math.pow(
                                alpha / Math.pow(1.64 - Math.pow(0.29, viewingConditions.f), 0.73),
                                1.0 / 0.9);
        float hRad = hue * 3.1415927f / 180.0f;

        float eHue = 0.25f * (float) (Math.cos(hRad + 2.0) + 3.8);
        // Inverts the lightness power. Lightness 100 gives ac equal to viewingConditions.a.
        float ac =
                viewingConditions.a
                        * (float)
                        Math.pow(lightness / 100.0, 1.0 / viewingConditions.d / viewingConditions.j);
        float p1 = eHue * (50000.0f / 13.0f) * viewingConditions.e * viewingConditions.c;
        float p2 = ac / viewingConditions.b;
        float hueSin = (float) Math.sin(hRad);
        float hueCos = (float) Math.cos(hRad);

        // Recovers the opponent magnitude from t and the hue. When t is 0, gamma, a and b are 0,
        // so all three channels come from p2 alone and the result is gray.
        float gamma = 23 * (p2 + 0.305f) * t / (23 * p1 + 11 * t * hueCos + 108.0f * t * hueSin);
        float a = gamma * hueCos;
        float b = gamma * hueSin;

        // These rows solve the forward opponent equations for the three compressed channel
        // responses.
        float rA = (460.0f * p2 + 451.0f * a + 288.0f * b) / 1403.0f;
        float gA = (460.0f * p2 - 891.0f * a - 261.0f * b) / 1403.0f;
        float bA = (460.0f * p2 - 220.0f * a - 6300.0f * b) / 1403.0f;

        // Inverts x -> 400x/(x+27.13) on the magnitude, with Math.max keeping the base of the
        // fractional power non-negative. For example, |rA| = 200 gives 27.13*200/200 = 27.13,
        // matching the forward example.
        float rCScaled = (float) Math.max(0, 27.13 * Math.abs(rA) / (400.0 - Math.abs(rA)));
        float rC = Math.signum(rA) * (100.0f / viewingConditions.h) * (float) Math.pow(rCScaled, 1.0 / 0.42);
        float gCScaled = (float) Math.max(0, 27.13 * Math.abs(gA) / (400.0 - Math.abs(gA)));
        float gC = Math.signum(gA) * (100.0f / viewingConditions.h) * (float) Math.pow(gCScaled, 1.0 / 0.42);
        float bCScaled = (float) Math.max(0, 27.13 * Math.abs(bA) / (400.0 - Math.abs(bA)));
        float bC = Math.signum(bA) * (100.0f / viewingConditions.h)
                * (float) Math.pow(bCScaled, 1.0 / 0.42);
        float rF = rC / viewingConditions.g[0];
        float gF = gC / viewingConditions.g[1];
        float bF = bC / viewingConditions.g[2];

        float x = b_2.b[0][0] * rF + b_2.b[0][1] * gF + b_2.b[0][2] * bF;
        float y = b_2.b[1][0] * rF + b_2.b[1][1] * gF + b_2.b[1][2] * bF;
        float z = b_2.b[2][0] * rF + b_2.b[2][1] * gF + b_2.b[2][2] * bF;

        return Y0.a_2.a(x, y, z);
    }
}
