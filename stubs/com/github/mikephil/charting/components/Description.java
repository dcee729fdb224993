// Stand-in for MPAndroidChart (v3.1.0), which no registry here serves: the chart's description label.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
