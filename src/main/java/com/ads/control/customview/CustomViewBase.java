/*
 * Abstract class with no members and no behaviour.
 */
package com.ads.control.customview;

abstract public class CustomViewBase {
}
