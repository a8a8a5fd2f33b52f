/*
 * Pairs each collect goal kind with a numeric target id and looks up kinds by that id.
 */
package com.evvebex.g.cf.data.types;

public enum CollectTargetType
{
  Color1(1), Color2(2), Color3(3), Color4(4), Color5(5), Color6(
    
    6), ColorBox(21), CollectItem1(101), CollectItem2(102), 
  
  Bread(201), Monster(202), 
  
  Honey(203), 
  
  BoxCake(204), 
  
  Cake(221), 
  
  Mask1(
    241), Mask2(242), 
  
  UnderBread(251);
  
  private int targetId;
  
  private CollectTargetType(int id) {
    this.targetId = id;
  }
  
  public final int getTargetId()
  {
    return this.targetId;
  }
  
  /**
   * Scans the constants in declaration order; an id that no constant carries, such as 7, returns
   * null.
   */
  public static CollectTargetType getCollectTypeByTargetId(int targetId) {
    for (CollectTargetType t : values()) {
      if (t.targetId == targetId) {
        return t;
      }
    }
    return null;
  }
}
