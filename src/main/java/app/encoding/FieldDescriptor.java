/*
 * Names one field for the encoding interfaces and carries optional metadata keyed by annotation
 * type, so an encoder can fetch the annotation instance for a field by its class. Two descriptors
 * are equal only when both the name and the whole property map match.
 */
package app.encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {

  public final String name;
  /**
   * Maps each annotation type to its instance and is stored as given; of() supplies an empty map.
   */
  public final Map<Class<?>, Object> properties;

  public FieldDescriptor(String name, Map<Class<?>, Object> properties) {
    this.name = name;
    this.properties = properties;
  }

  public <T extends Annotation> T getAnnotation(Class<T> annotationType) {
    // The cast is unchecked, so the entry is assumed to be an instance of the key type. Map.get
    // gives null when there is no entry for that type.
    return (T) properties.get(annotationType);
  }

  public static FieldDescriptor of(String name) {
    return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FieldDescriptor)) {
      return false;
    }
    FieldDescriptor that = (FieldDescriptor) o;
    return this.name.equals(that.name) && this.properties.equals(that.properties);
  }

  @Override
  public int hashCode() {
    return name.hashCode() * 31 + properties.hashCode();
  }

  @Override
  public String toString() {
    // Prints the property values without their keys.
    return "FieldDescriptor{"
        + "name="
        + name
        + ", properties="
        + properties.values()
        + "}";
  }
}
