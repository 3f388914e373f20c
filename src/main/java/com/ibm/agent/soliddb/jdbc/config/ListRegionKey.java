/*
 * Maps region keys to region names from two parallel arrays, trying an exact match first and then
 * each key as a regular expression in array order.
 */
package com.ibm.agent.soliddb.jdbc.config;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ListRegionKey extends RegionKey {
        private String[] keys = null;
        private String[] regions = null;
        private final HashMap<String, String> regionMap = new HashMap<String, String> ();

	public ListRegionKey(String[] keys, String[] regions) {
          this.keys = keys;
          this.regions = regions;
          // When a key appears twice, the later entry overwrites the earlier one in the map, while
          // the regex pass still finds the first occurrence.
          for (int i=0; i<keys.length; i++) {
            regionMap.put(keys[i], regions[i]);
          }
	}

   /**
   * リージョンキーのリスト値でのリージョン指定
	 * @return リージョン名
   */
  public String getRegion(String regionKey, Set<String> regionNameSet, List<String> regionNameList) {
    String regionName = regionMap.get(regionKey);
    if (regionName != null) {
      return regionName;
    }

    for (int i=0; i<keys.length; i++) {
      if (regionKey.matches(keys[i])) {
        return regions[i];
      }
    }

    // どのパターンにもあてはまらない場合はnull
    return null;
  }
}
