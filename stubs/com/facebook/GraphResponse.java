/*
 * Stand-in for the Facebook SDK (sign-in and sharing service), which cannot be had here: the
 * answer to a Graph request (always a success here).
 */
package com.facebook;

public class GraphResponse {
}
