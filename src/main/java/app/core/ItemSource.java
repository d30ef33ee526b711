/*
 * Source contract whose methods may all throw IOException: a path check, number loading, a scale
 * per path, and a name.
 */
package app.core;

import java.io.IOException;
import java.util.List;

public interface ItemSource {

    boolean isValid(String path) throws IOException;

    List<Number> loadNumbers() throws IOException;

    float readScale(String path) throws IOException;

    String getName() throws IOException;
}
