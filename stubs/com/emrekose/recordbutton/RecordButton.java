/*
 * Stand-in for the RecordButton library, which no registry here serves: a view that records while
 * it is held. Pressing it calls onRecord, releasing it onRecordFinish, a cancelled touch
 * onRecordCancel.
 */
package com.emrekose.recordbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RecordButton extends View {
    private OnRecordListener recordListener;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecordListener(OnRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recordListener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    recordListener.onRecord();
                    break;
                case MotionEvent.ACTION_UP:
                    recordListener.onRecordFinish();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    recordListener.onRecordCancel();
                    break;
            }
        }
        return true;
    }
}
