/*
 * Holds one level's settings read from a string-keyed record. parse() fills the id, target groups,
 * move limit and the star, color and ratio arrays through Helpers, then reports whether the record
 * is usable. getKey() returns the level id, and the getters hand out the stored list and arrays
 * themselves.
 */
package com.evvebex.g.cf.data.level;

import android.support.graphics.drawable.GameUtils.Helpers;
import per.sunmes.lesrb.base.ConfigRecord;

import java.util.List;
import java.util.Map;

/**
 * Config record for one level, filled from a string map by parse().
 */
public class LevelConfig
  implements ConfigRecord
{
  private List<int[]> targets;
  private int moveLimit;
  private int[] stars;
  private int[] colors;
  private int[] ratios;
  private int levelId;
  
  public LevelConfig() {}
  
  @Override
  public final boolean parse(Map<String, String> record)
  {
    boolean valid = true;
    // A missing or unparsable id becomes 0, and parse() then rejects the record.
    this.levelId = Helpers.parseInt(record.get("id"), 0);
    // The type value is parsed but its result is dropped, so it never affects the record.
    Helpers.parseInt(record.get("type"), 0);
    this.targets = Helpers.parseIntGroups(record.get("target"));
    this.moveLimit = Helpers.parseInt(record.get("move"), 0);
    this.stars = Helpers.parseInts(record.get("star"));
    this.colors = Helpers.parseInts(record.get("cady"));
    this.ratios = Helpers.parseInts(record.get("ratio"));
    
    if (this.levelId == 0) {
      valid = false;
    } else if (this.ratios.length != this.colors.length) {
      System.err.println("关卡[" + this.levelId + "]配置 存在错误！ 概率和种类数量不匹配！");
      valid = false;
    }
    return valid;
  }
  
  @Override
  public final int getKey()
  {
    return this.levelId;
  }
  
  public final List<int[]> getTargets() {
    return this.targets;
  }
  
  public final int getMoveLimit() {
    return this.moveLimit;
  }
  
  public final int[] getStars() {
    return this.stars;
  }
  
  public final int[] getColors() {
    return this.colors;
  }
  
  public final int[] getRatios() {
    return this.ratios;
  }
}
