/*
 * A plain View that reports drag offsets to script. ACTION_DOWN records the start point and zeroes
 * the offset. Each MOVE computes the offset from that start and calls function.onDragMove, and UP
 * calls function.onDragEnd with the last offset. The start point and offset can also be read as
 * the properties touchX, touchY, moveX and moveY.
 */
package com.jalnovex.pbkv.axmg1.component;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import org.fenmevex.moml.component.DefaultUIComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class DragContainer extends DefaultUIComponent {

    private MOMLView momlView;
    private View mView;
    private int mTouchX;
    private int mTouchY;
    private int mMoveX;
    private int mMoveY;


    public ObjectApiInfo createObjectApiInfo() {
        ObjectApiInfo oai = ObjectApiInfo.createObjectApiInfo("DRAG", "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());
        // These properties are read through getMoveX, getMoveY, getTouchX and getTouchY below.
        oai.registerProperty("moveX", null, "1.0.0", "1.0.0", "");
        oai.registerProperty("moveY", null, "1.0.0", "1.0.0", "");
        oai.registerProperty("touchX", null, "1.0.0", "1.0.0", "");
        oai.registerProperty("touchY", null, "1.0.0", "1.0.0", "");

        return oai;
    }

    @Override
    public void onInitialUpdate() {
        super.onInitialUpdate();
        // The cast assumes the host object is a MOMLView and throws ClassCastException otherwise.
        momlView = (MOMLView) userObj;
    }

    public View createView(Context context) {
        mView = new View(context);

        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // DOWN and MOVE return true; consuming DOWN is what keeps MOVE and UP events
                // coming to this view.
                boolean result = true;
                // Coordinates are relative to this view and cut to whole pixels.
                int x = (int) event.getX();
                int y = (int) event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i(" MotionEvent ", " ACTION_DOWN" + x + ",,," + y);

                        mTouchX = x;
                        mTouchY = y;
                        mMoveX = mMoveY = 0;

                        break;
                    case MotionEvent.ACTION_UP:
                        Log.i(" MotionEvent ", " ACTION_UP" + x + ",,," + y);

                        // Sends the offset from the last MOVE, or 0,0 for a tap with no move.
                        MOMLHelper.runFunction(uiObj, "function.onDragEnd", mMoveX, mMoveY);
                        result = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.i(" MotionEvent ", " ACTION_MOVE" + x + ",,," + y);

                        // For example, down at (100,200) then a move to (130,180) gives an offset
                        // of (30,-20).
                        mMoveX = x - mTouchX;
                        mMoveY = y - mTouchY;

                        MOMLHelper.runFunction(uiObj, "function.onDragMove", mMoveX, mMoveY);

                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    default:
                        // Cancel and outside events send no end callback and leave the stored
                        // offsets as they were.
                        result = false;
                        break;
                }

                return result;
            }
        });

        return mView;
    }

    public int getMoveX() {
        return mMoveX;
    }

    public int getMoveY() {
        return mMoveY;
    }

    public int getTouchX() {
        return mTouchX;
    }

    public int getTouchY() {
        return mTouchY;
    }
}
