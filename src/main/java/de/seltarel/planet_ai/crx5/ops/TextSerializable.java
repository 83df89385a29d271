package de.seltarel.planet_ai.crx5.ops;

import java.util.List;

public interface TextSerializable {

  /**
   * @param  store
   * @return       number of stored lines
   */
  int serialize(List<String> store);

  /**
   * Implementations here expect exactly the lines their serialize wrote, with the leading count
   * line included.
   */
  void deserialize(List<String> args);
}
