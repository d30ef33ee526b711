/*
 * A Rating that holds a boolean which may be unset. Equality and hashing both use hasValue and
 * value together.
 */
package app.format;

import java.util.Arrays;

public final class OptionalBoolean extends Rating {

    public final boolean hasValue;
    public final boolean value;
    
    /**
     * The unset state. Because hasValue differs, it never equals new OptionalBoolean(false) even
     * though both hold false.
     */
    public OptionalBoolean() {
    	this.hasValue = false;
    	this.value = false;
    }
    
    public OptionalBoolean(boolean β) {
    	this.hasValue = true;
    	this.value = β;
    }
    
    @Override 
    public boolean equals(Object a) {
        if (!(a instanceof OptionalBoolean)) return false;
        OptionalBoolean that = (OptionalBoolean) a;
        boolean v = that.value;
        return (this.value == that.value && this.hasValue == that.hasValue);
    }

    @Override 
    public int hashCode() {
        // Hashes both fields in boxed form, so instances that are equal get equal hashes.
        Object[] data = new Object[] { this.hasValue, this.value };
        return Arrays.hashCode(data);
    }

}
