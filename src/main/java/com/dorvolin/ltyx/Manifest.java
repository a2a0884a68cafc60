/*
 * Declares the JPush message permission name as a constant in a nested permission class.
 */
package com.dorvolin.ltyx;

public final class Manifest {
   public static final class permission {
      public static final String JPUSH_MESSAGE="com.dorvolin.ltyx.permission.JPUSH_MESSAGE";
   }
}
