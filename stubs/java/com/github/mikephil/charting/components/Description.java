// Stand-in for MPAndroidChart's Description: it has no text here, so it only keeps its flag.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
