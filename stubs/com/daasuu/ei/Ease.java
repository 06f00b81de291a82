// Stand-in for com.daasuu:EasingInterpolator (not served): the easing curve that ShineButton picks.
package com.daasuu.ei;

public enum Ease {
    QUART_OUT
}
