/*
 * Draws a grey pill-shaped background with a soft drop shadow under it, sized from the view's own
 * width and height. On each draw, onDraw first paints the shadow shape with one new Paint, then
 * paints the grey shape over it with another, so the shape covers the shadow except where it
 * spills past the edges. The field paint set up by init is not used for either shape.
 */
package com.google.android.gms.games.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RoundedToastBackground extends View {
	
	Paint paint;
	Path path;

	public RoundedToastBackground(Context context) {
		super(context);
		init();
	}
	
	public RoundedToastBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public RoundedToastBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		paint = new Paint();
		paint.setColor( Color.BLUE );
		paint.setStrokeWidth( 1.0f );
		paint.setStyle( Paint.Style.STROKE );
	}
	
	@Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw( canvas );
        
        RectF rect = new RectF();
              
        paint.setStyle( Paint.Style.STROKE );
        
        rect.set( 50, 50, 150, 150 );
        
        rect.set( 200, 150, 450, 350 );

        paint.setStyle( Paint.Style.FILL );
        rect.set( 200, 400, 450, 600 );
        
        int paddingleft = getPaddingLeft();
        
        int usableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        
        int paddingtop = getPaddingTop();
        
        int usableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        
        //Creates a new paint object for shadows, so
        //original paint object is not affected
        Paint shadowpaint = new Paint();
        // The shadow goes first so the grey fill drawn next sits on top of it.
        drawRoundedRectShadow(canvas,50,50,getWidth(),getWidth(),shadowpaint);
        
        
        Paint normalpaint = new Paint();
        normalpaint.setColor(Color.parseColor("#E6E6E6"));
        drawRoundedRect(canvas,50,50,getWidth(),getWidth(),normalpaint);
        
    }
	
	private void drawRoundedRectShadow(Canvas canvas, float x1, float y1, float x2, float y2, Paint paint){
		
		paint.setShadowLayer(12, 0, 4, Color.BLACK);
		// A software layer is set because a shadow layer on shapes other than text does not render
		// under hardware acceleration on older Android versions.
		setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
		int offset = 10;
		// Integer division on the int height: a height of 130 gives (130 - 30) / 2 = 50.
		float radius = (getHeight() - 30)/2;
        canvas.drawRect(radius, 30, x2 - radius, offset + 2*radius, paint);
		
	}
	
	private void drawRoundedRect(Canvas canvas, float x1, float y1, float x2, float y2, Paint paint){
		
		int offset=10;
		
		float radius = (getHeight() - 30)/2;
		// Two circles, one at each end, with a rectangle between them make the pill. For width 400
		// and height 130, the radius is 50, the circles are centred at (60,60) and (340,60), and
		// the rectangle spans x 50 to 350 and y 10 to 110.
		canvas.drawCircle(offset+radius, offset + radius, radius, paint);
        canvas.drawCircle(x2 - (offset+radius), offset + radius, radius, paint);
        canvas.drawRect(radius, offset, x2 - radius, offset + 2*radius, paint);
	
	}
}
