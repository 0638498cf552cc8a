package com.dalbelio.ads;

import com.dalbelio.iad.IAdsManager;

/**
 * Stand-in for the ad plug-in, which is not part of this repository: an ad service with nothing to
 * show. Everything is IAdsManager's: every has* query answers false and points are 0.
 */
public class AdManager extends IAdsManager {
}
