/*
 * Stand-in for the Facebook SDK (sign-in and sharing service), which cannot be had here: photos to
 * share (only its type is asked for).
 */
package com.facebook.share.model;

public class SharePhotoContent extends ShareContent {
}
