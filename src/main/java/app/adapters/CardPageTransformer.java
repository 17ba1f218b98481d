/*
 * Scales, shifts and fades each ViewPager page by its offset from the centre. Pages more than one
 * page away are hidden. Pages within one page shrink to no less than 85%, slide toward the centre
 * and fade to half opacity at the edge.
 */
package app.adapters;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class CardPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        float alpha;
        int width = view.getWidth();
        int height = view.getHeight();
        // The negated range test also catches a NaN position, which is hidden too.
        if (!(position >= -1 && position <= 1)) {
            view.setAlpha(0.0f);
            return;
        }
        // Scale never drops below 0.85. Example: position 0.1 gives scale 0.9. With width 1000 and
        // height 800, translation is -50+20 = -30 and alpha is about 0.67. Side pages move toward the
        // centre.
        float scaleFactor = Math.max(0.85f, 1.0f - Math.abs(position));
        float shrink = 1.0f - scaleFactor;
        float divisor = 2.0f;
        float translation = (((float) width) * shrink) / divisor;
        float vertMargin = ((((float) height) * shrink) / divisor) / divisor;
        // A left page (negative position) gets the width term minus the height term, a positive
        // shift. A right page gets the mirror image.
        if (position < 0.0f) {
            translation -= vertMargin;
        } else {
            translation = vertMargin - translation;
        }
        view.setTranslationX(translation);
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
        // Maps scale 0.85..1 onto alpha 0.5..1, so a centred page is fully opaque.
        alpha = (((scaleFactor - 0.85f) / (1.0f - 0.85f)) * 0.5f) + 0.5f;
        view.setAlpha(alpha);
    }
}
