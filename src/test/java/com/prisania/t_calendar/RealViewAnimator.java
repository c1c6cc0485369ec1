package com.prisania.t_calendar;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewFlipper page as on a device: Robolectric's own shadow of ViewAnimator switches children
 * without starting their animations, so the month's page change would never end.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
