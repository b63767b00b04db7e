/*
 * Base loader result holding only a success flag, false until set.
 */
package com.lanbebex.utils.ui;

/**
 * What a loader hands back; subclasses add their own fields.
 */
public class BasicLoaderResponse {
    public boolean success;
}
