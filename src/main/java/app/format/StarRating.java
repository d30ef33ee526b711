/*
 * Rates on a star scale up to maxStars. The one-argument constructor gives an unrated value. The
 * two-argument one checks that the rating lies within range.
 */
package app.format;

import java.util.Arrays;

public final class StarRating extends Rating {

  public final int maxStars;
  public final float starRating;

  public StarRating(int maxStars) {
    app.media.MonotonicClock.checkWithMessage("maxStars must be a positive integer", maxStars > 0);
    this.maxStars = maxStars;
    // -1 marks an unrated value. It lies outside the valid range of 0 to maxStars, so it cannot be
    // mistaken for a real rating.
    this.starRating = -1.0F;
  }

  public StarRating(int maxStars, float starRating) {
    app.media.MonotonicClock.checkWithMessage("maxStars must be a positive integer", maxStars > 0);
    // Example: with maxStars 5, values from 0 to 5 pass, including fractions such as 3.5, while
    // 5.5 or -0.5 fail the check.
    app.media.MonotonicClock.checkWithMessage("starRating is out of range [0, maxStars]", starRating >= 0.0F && starRating <= (float)maxStars);
    this.maxStars = maxStars;
    this.starRating = starRating;
  }

  @Override
  public boolean equals(Object a) {
    if (!(a instanceof StarRating)) {
      return false;
    } else {
      StarRating b = (StarRating)a;
      int r = b.maxStars;
      // Compares both fields exactly, so two unrated values with the same maxStars are equal.
      return this.maxStars == r && this.starRating == b.starRating;
    }
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[]{this.maxStars, this.starRating});
  }
}
