/*
 * Shows the compass image rotated about its centre by the last direction given, in degrees. Each
 * setDirection call stores the value and invalidates the view so that onDraw repaints.
 */
package com.syrelin.flashlightcompass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

public class ImageCompass extends ImageView {
	
	int direction = 0;
	Paint paint = new Paint();
	
	public ImageCompass(Context context) {
		super(context);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
		this.setImageResource(R.drawable.compassnavigator);
	}
	
	
	
	@Override
	public void onDraw(Canvas canvas) {
		
		int iHeight = this.getHeight();
		int iWidth = this.getWidth();
	
		// The canvas is rotated before super.onDraw, so the image itself is drawn turned, with
		// positive values turning it clockwise.
		canvas.rotate(direction, iWidth/2, iHeight/2);
		super.onDraw(canvas);
			
	}
	
	public void setDirection(int dir)
	{
		this.direction = dir;
		this.invalidate();
	}

}
