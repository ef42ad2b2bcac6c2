/*
 * A GLSurfaceView that passes touches to its game scene: it clears touchHeld and, on release, sets
 * pendingStart, but ignores presses held past 2 seconds unless long touches are allowed.
 */
package com.aldabex.beerprank;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class CGLSurfaceView extends GLSurfaceView implements SurfaceHolder.Callback{
    ActivityBeer.GameScene game;

    CGLSurfaceView(Context context) {
        super(context);
    }
    public CGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setGame(ActivityBeer.GameScene game)  { this.game = game; }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches held longer than 2 seconds are ignored unless long touches are allowed
        if (((event.getEventTime() - event.getDownTime() > 2000) & !game.longTouchAllowed)==false) {
            game.touchHeld = false;
            if (event.getAction() == MotionEvent.ACTION_UP) game.pendingStart = true;
        }
        return true;
    }
}
