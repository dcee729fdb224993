/*
 * A builder that turns a corner radius, an angle and two colours into a GradientDrawable. The
 * angle is snapped to one of the eight orientations GradientDrawable supports.
 */
package shapes;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Builds a rounded linear-gradient background drawable.
 */
public class ShapeBackground {

    public static class Builder {
        /**
         * Setters that are never called leave 0: square corners, a left-to-right gradient and
         * colour value 0 at both ends.
         */
        private float cornerRadius;
        private int angle;
        private int startColor;
        private int endColor;

        public Builder cornerRadius(float radius) {
            cornerRadius = radius;
            return this;
        }

        /** Gradient angle in degrees, counter-clockwise from left-to-right (0). */
        public Builder angle(int degrees) {
            angle = degrees;
            return this;
        }

        public Builder startColor(int color) {
            startColor = color;
            return this;
        }

        public Builder endColor(int color) {
            endColor = color;
            return this;
        }

        public Drawable build() {
            // The gradient runs from startColor to endColor.
            GradientDrawable drawable = new GradientDrawable(orientation(), new int[]{startColor, endColor});
            drawable.setCornerRadius(cornerRadius);
            return drawable;
        }

        /** The nearest of GradientDrawable's eight directions. */
        private GradientDrawable.Orientation orientation() {
            // Rounds to the nearest multiple of 45 and brings negatives into 0..359. For example,
            // -30 rounds to -45, which becomes 315 (TL_BR), and 100 becomes 90 (BOTTOM_TOP).
            int a = ((Math.round(angle / 45f) * 45) % 360 + 360) % 360;
            switch (a) {
                case 45: return GradientDrawable.Orientation.BL_TR;
                case 90: return GradientDrawable.Orientation.BOTTOM_TOP;
                case 135: return GradientDrawable.Orientation.BR_TL;
                case 180: return GradientDrawable.Orientation.RIGHT_LEFT;
                case 225: return GradientDrawable.Orientation.TR_BL;
                case 270: return GradientDrawable.Orientation.TOP_BOTTOM;
                case 315: return GradientDrawable.Orientation.TL_BR;
                // 0, or any angle that rounds to 360, falls here.
                default: return GradientDrawable.Orientation.LEFT_RIGHT;
            }
        }
    }
}
