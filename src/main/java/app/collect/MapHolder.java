/*
 * Wraps an insertion-ordered map created with the given initial capacity.
 */
package app.collect;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapHolder {
  public final Map<Object, Object> map;

  public MapHolder(int size) {
    this.map = new LinkedHashMap<>(size);
  }
}
