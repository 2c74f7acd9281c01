/*
 * Replacement for the Banner library's page animations (com.youth.banner.Transformer), which no registry
 * serves. Written from the app's calls: only Transformer.Accordion is used.
 */
package com.youth.banner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class Transformer {

    /**
     * Only Accordion exists here; the library's Transformer also offers others, such as CubeIn and
     * DepthPage.
     */
    public static final Class<? extends ViewPager.PageTransformer> Accordion = AccordionTransformer.class;

    /** Pages fold like an accordion: each page shrinks horizontally towards its outer edge. */
    public static class AccordionTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position < -1 || position > 1) {
                page.setScaleX(1f);
                return;
            }
            page.setPivotX(position < 0 ? 0 : page.getWidth());
            page.setScaleX(position < 0 ? 1f + position : 1f - position);
        }
    }
}
