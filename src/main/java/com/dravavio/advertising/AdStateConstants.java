/*
 * Two integer ad type constants: normal is 0 and express is 1.
 */
package com.dravavio.advertising;

public interface AdStateConstants {
    int TYPE_NORMAL = 0;
    int TYPE_EXPRESS = 1;


}
