/*
 * Plain holder for an ad's width, height, type and url, each with a getter and a setter and no
 * checks; the ints stay 0 and url stays null until they are set.
 */
package com.dravavio.advertising.bean;

public class AdInfo {
   private int width;
   private String url;
   private int height;
   private int type;

   public int getWidth() {
      return width;
   }

   public String getUrl() {
      return url;
   }

   public int getHeight() {
      return height;
   }

   public int getType() {
      return type;
   }

   public void setWidth(int width) {
      this.width = width;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public void setHeight(int height) {
      this.height = height;
   }

   public void setType(int type) {
      this.type = type;
   }
}
