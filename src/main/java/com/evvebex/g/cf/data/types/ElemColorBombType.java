/*
 * Three color bomb kinds: vertical, horizontal and surround.
 */
package com.evvebex.g.cf.data.types;

public enum ElemColorBombType
{
  Vertical, 
  
  Horizon, 
  
  Surround;
}
