/*
 * Accepts a strategy string in onFloorResult, whose body is empty.
 */
package com.dravavio.advertising.floor;

public class FloorListener {
   public void onFloorResult(String strategy) {

   }
}
