/*
 * The eight element kinds, from plain colors to ice creams.
 */
package com.evvebex.g.cf.data.types;

public enum ElemType
{
  Color, 
  
  SuperCandy, 
  
  Cake, 
  
  Honey, 
  
  ItemBox, 
  
  Bread, 
  
  Monster, 
  
  Icecreams;
}
