/*
 * Declares the contract that turns a table's current region key into a region name, given the
 * candidate names.
 */
package com.ibm.agent.soliddb.jdbc.config;

import java.util.List;
import java.util.Set;

public abstract class RegionKey {

  /**
	 * リージョンキーの処理。<br>
   * @param regionKey  テーブルに定義されたカレントのリージョンキーを渡す。
	 * @return リージョン名
   */
  public abstract String getRegion(String regionKey, Set<String> regionNameSet, List<String> regionNameList);
}
