package com.galdarix.uhome.usdk.base;

/**
 * Base of the modules' constant classes.
 */
public class BaseConstants {
}
