/*
 * Assigns a numeric region key to a region by fixed-width bands starting at min.
 */
package com.ibm.agent.soliddb.jdbc.config;

import java.util.List;
import java.util.Set;

public class RangeRegionKey extends RegionKey {
        int min = 0;
        int step = 0;
	public RangeRegionKey(int min, int step) {
          this.min = min;
          this.step = step;
	}

   /**
   * リージョンキーの範囲でのリージョン指定
	 * @return リージョン名
   */
  public String getRegion(String regionKey, Set<String> regionNameSet, List<String> regionNameList) {
        int n = 0;
        int rk = Integer.parseInt(regionKey);

        // With min 100 and step 50, key 230 gives 130/50 = 2; results below zero or past the end
        // of the list are clamped.
        n = (rk - min)/step;

        if (n < 0) n = 0;
        else if (n >= regionNameList.size()) {
	  n = regionNameList.size()-1;
        }

        return regionNameList.get(n);
  }
}
