/*
 * Shows a prize dialog on a transparent window whose gift image shakes left and right without
 * stopping. onCreate inflates the layout and posts a Runnable to a Handler, and that Runnable
 * starts a repeating horizontal translation on the image.
 */
package com.beltetec.my;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.beltetec.R;

/**
 * 中奖对话框，礼物图片左右抖动
 */
public class PrizeDialog extends Dialog {

    private ImageView prize;
    private Handler mHandler = new Handler();
    private PrizeDialog.Run r = new PrizeDialog.Run();

    public PrizeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public PrizeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.setContentView(R.layout.dialog_prize);
        prize = (ImageView)findViewById(R.id.dialog_gift);
        // Posting runs the animation start after onCreate returns rather than inside it.
        mHandler.post(r);
    }

    private class Run implements Runnable{

        @Override
        public void run() {
            // Moves the image from +5% to -5% of its own width with no vertical move. A 200 px
            // wide image therefore swings between +10 px and -10 px.
            TranslateAnimation ta1 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.05f,
                    Animation.RELATIVE_TO_SELF, -0.05f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);
            // Each 50 ms pass reverses direction, and the Integer.MAX_VALUE repeat count keeps it
            // shaking for as long as the dialog is shown.
            ta1.setDuration(50);
            ta1.setStartTime(0);
            ta1.setRepeatCount(Integer.MAX_VALUE);
            ta1.setRepeatMode(Animation.REVERSE);
            prize.startAnimation(ta1);
        }
    }
}
