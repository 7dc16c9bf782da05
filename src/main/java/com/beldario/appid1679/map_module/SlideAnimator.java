/*
 * Slides a panel down by its own height and a list view down by the same pixel distance, both over
 * 800 ms. Each animation's end callback then swaps the animated offset for real RelativeLayout top
 * margins, so the views stay where they ended. Both views must carry RelativeLayout.LayoutParams,
 * or the casts in the end callbacks throw.
 */
package com.beldario.appid1679.map_module;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.beldario.appid1679.helper.Helper;

public class SlideAnimator {

    ListView listView;
    LinearLayout panel;
    Context context;
    int margin;

    public SlideAnimator(Context context, LinearLayout panel, ListView listView) {
        this.panel = panel;
        this.listView = listView;
        this.context = context;
        // Five dp converted to pixels; it is used for the panel's side margins and as the base of
        // both top margins.
        margin = (int) Helper.dipToPixels(context, 5);
    }


    public void slideIn() {
        // RELATIVE_TO_SELF from 0 to 1 on the y axis moves the panel down by exactly one panel
        // height.
        Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);

        slideIn.setDuration(800);
        // Fill-after holds the panel at its end position until the listener replaces the animation
        // with margins.
        slideIn.setFillAfter(true);
        slideIn.setFillEnabled(true);

        panel.startAnimation(slideIn);
        slideIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override

            public void onAnimationEnd(Animation animation) {
                // The animation is cleared before the margins are set, so the offset is not
                // applied on top of the new margin.
                panel.clearAnimation();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panel
                        .getLayoutParams();
                // For example, with margin 10 px and panel height 200 px, the new top margin is
                // 210 px.
                lp.setMargins(margin, margin + panel.getHeight(), margin, margin);
                panel.setLayoutParams(lp);
            }

        });

        // The ABSOLUTE distance reads the panel's height now, so the panel must already be laid
        // out; with height 0 the list does not move.
        Animation listViewAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, panel.getHeight());

        listViewAnim.setDuration(800);
        listViewAnim.setFillAfter(true);
        listViewAnim.setFillEnabled(true);

        listView.startAnimation(listViewAnim);
        listViewAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override

            public void onAnimationEnd(Animation animation) {
                listView.clearAnimation();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView
                        .getLayoutParams();
                // The top margin is margin times 11 plus the panel height; with margin 10 px and
                // height 200 px that gives 310 px.
                lp.setMargins(0, margin + margin * 10 + panel.getHeight(), 0, 0);
                listView.setLayoutParams(lp);
            }

        });
    }
}
