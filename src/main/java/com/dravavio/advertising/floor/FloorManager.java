/*
 * Single shared dispatcher, reached through a holder class: dispatch passes the strategy to a new
 * FloorListener when type is 0 and ignores every other type. reset has an empty body.
 */
package com.dravavio.advertising.floor;

/**
 * 落地页管理
 */
public class FloorManager{
   
   public static class FloorManagerHolder {
      private static FloorManager INSTANCE = new FloorManager();
      
      private FloorManagerHolder() {
      }
      
      public static FloorManager getInstance() {
         return INSTANCE;
      }
   }
   
   public static FloorManager getInstance() {
      return FloorManagerHolder.getInstance();
   }
   
   public void dispatch(int type, String strategy) {
      switch(type){
         case 0:
            FloorListener floorListener = new FloorListener();
            floorListener.onFloorResult(strategy);
            break;
      }
   }
   
   public void reset() {
   
   }
}
