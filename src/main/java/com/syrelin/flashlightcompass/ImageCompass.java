package com.syrelin.flashlightcompass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

public class ImageCompass extends ImageView {
	
	int myddirection = 0;
	Paint mydPaint = new Paint();
	
	public ImageCompass(Context context) {
		super(context);
		mydPaint.setColor(Color.WHITE);
		mydPaint.setStrokeWidth(2);
		mydPaint.setStyle(Paint.Style.STROKE);
		this.setImageResource(R.drawable.compassnavigator);
	}
	
	
	
	@Override
	public void onDraw(Canvas canvas) {
		
		int iHeight = this.getHeight();
		int iWidth = this.getWidth();
	
		// Rotate about the view centre before the image draws, so the whole picture turns by the
		// heading in degrees.
		canvas.rotate(myddirection, iWidth/2, iHeight/2);
		super.onDraw(canvas);
			
	}
	
	public void setDirection(int dir)
	{
		this.myddirection = dir;
		// Schedules a redraw with the new angle.
		this.invalidate();
	}

}
