/*
 * Declares the one binding-property id, _all, with the value 0.
 */
package com.galsarel.finditouthiddenfish;

public class BR {
  public static final int _all = 0;
}
