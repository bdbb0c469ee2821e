/*
 * Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves: an ad service,
 * not rebuilt. Only the members that Advertisement calls are here.
 */
package com.google.ads;

/** Something that shows ads; the listener's callbacks name it. */
public interface Ad {
}
