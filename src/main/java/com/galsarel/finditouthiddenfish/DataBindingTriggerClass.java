/*
 * Declares an empty public class that has no members of its own.
 */
package com.galsarel.finditouthiddenfish;

public class DataBindingTriggerClass {
}
