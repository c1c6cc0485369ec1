/*
 * Stand-in for the Facebook SDK (sign-in and sharing service), which cannot be had here: the base
 * of shareable content.
 */
package com.facebook.share.model;

public abstract class ShareContent {
}
