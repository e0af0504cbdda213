/*
 * Takes a Typeface to apply through its single method, applyTypeface.
 */
package widget;

import android.graphics.Typeface;

public interface TypefaceTarget
{
    void applyTypeface(Typeface typeface);
}
