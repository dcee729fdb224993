// Stand-in for com.denzcoskun:imageslider, which no registry here serves: how a slide's image is scaled.
package com.denzcoskun.imageslider.constants;

public enum ScaleTypes {
    CENTER_CROP, CENTER_INSIDE, FIT
}
