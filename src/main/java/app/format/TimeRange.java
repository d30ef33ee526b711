/*
 * Holds an immutable pair of non-negative long bounds, with ZERO as a shared instance. Equality
 * requires the exact class and both bounds equal.
 */
package app.format;

public final class TimeRange {
  public static final TimeRange ZERO;
  
  public final long start;
  public final long end;
  
  static {
    TimeRange b = new TimeRange(0L,0L);
    new TimeRange(9223372036854775807L,9223372036854775807L);
    new TimeRange(9223372036854775807L,0L);
    new TimeRange(0L,9223372036854775807L);
    ZERO = b;
  }
  
  public TimeRange(long start,long end) {
    // Only the sign of each bound is checked, so end may be smaller than start.
    app.media.MonotonicClock.check(start>=0L);
    app.media.MonotonicClock.check(end>=0L);
    this.start=start;
    this.end=end;
  }
  
  @Override 
  public boolean equals(Object o1) {
    if(this==o1) {
      return true;
    }
    
    if (o1 != null) {
      Class type = o1.getClass();
      if (TimeRange.class==type) {
        TimeRange b = (TimeRange)o1;
        if (this.start==b.start) {
          if (end==b.end) {
          	return true;
          }
        }
      }
    }

    return false;
  }

  @Override
  public int hashCode() {
    // Each long is truncated to int before combining. Example: start 1 and end 2 give 1 * 31 + 2 =
    // 33.
    return (int)this.start * 31 + (int)this.end;
  }
}
