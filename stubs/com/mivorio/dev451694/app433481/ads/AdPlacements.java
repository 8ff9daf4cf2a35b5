// Part of the stand-in for the ad service (see AdLoader): the places an ad can be shown.
package com.mivorio.dev451694.app433481.ads;

public enum AdPlacements {
    CONTENT
}
