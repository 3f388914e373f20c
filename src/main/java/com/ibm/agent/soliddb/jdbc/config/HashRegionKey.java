/*
 * Picks a region by hashing the key into an index of the given region list.
 */
package com.ibm.agent.soliddb.jdbc.config;

import java.util.List;
import java.util.Set;

public class HashRegionKey extends RegionKey {
        int seed = 9973;
	public HashRegionKey() throws Exception {
	}

   /**
   * リージョンキーのハッシュの値を独自アルゴリズムで決めたリージョンの範囲にさせる。
   * リージョンのハッシュ値をリージョンの数で剰余算して、得たリージョン名のリストの位置の値で、
   * リージョン名取得をする。
   *
	 * @return リージョン名
   */
  public String getRegion(String regionKey, Set<String> regionNameSet, List<String> regionNameList) {
        // For example, hash 19960 gives 14 after the seed remainder, and with four regions 14 % 4
        // selects index 2.
        int h = Math.abs(regionKey.hashCode() % seed);
        int s = regionNameList.size();
        h = h % s;
        return regionNameList.get(h);
  }
}
