/*
 * Text cell that can paint a filled black dot at its centre over its text. drawPwd turns the dot
 * on and sets its radius, clearPwd turns it off, and both call invalidate so onDraw repaints using
 * the shared hasPwd and radius fields.
 */
package com.evvolin.kiosoft2.utils.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class PwdTextView extends AppCompatTextView {
    private boolean hasPwd;
    private float radius;

    public PwdTextView(Context context) {
        this(context,null);
    }

    public PwdTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PwdTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(hasPwd){
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(getWidth()/2,getHeight()/2,radius,paint);
        }


    }

    public void clearPwd(){
        hasPwd = false;
        invalidate();
    }

    public void drawPwd(float r){
        hasPwd = true;
        if(r == 0){
            // Zero picks a size from the width by integer division: a 90-pixel view gives 22, so
            // the dot is about half as wide as the view.
            radius = getWidth() /4;
        }else{
            radius = r;
        }
        invalidate();
    }
}
