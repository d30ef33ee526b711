/*
 * Wraps a boolean immutably, and FALSE is a shared instance. Equality requires the exact Flag
 * class and the same value.
 */
package app.format;

public final class Flag {
  public static final Flag FALSE;
  
  public final boolean value;
  
  public Flag(boolean value) {
  	this.value = value;
  }
  
  @Override 
  public boolean equals(Object o1) {
    if(this==o1) {
    	return true;
    }
    
    if (o1 == null) {
      return false;
    }
    
    Class type = o1.getClass();
    if(Flag.class==type) {
      Flag c = (Flag)o1;
      
      if(this.value==c.value) {
      	return true;
      }
      
      return false;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // False hashes to 1 and true to 0, so equal flags always share a hash, as equals requires.
    return !this.value ? 1 : 0;
  }
  
  static {
    Flag c = new Flag(false);
    FALSE = c;
  }
}
