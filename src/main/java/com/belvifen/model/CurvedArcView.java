/*
 * Draws a red flight curve for one SessionHits shot that starts on the bottom edge of the canvas
 * and bends up and to the left. The distance clamping and projectile math match ArcView: carry or
 * total distance is clamped to 125–300 and turned into distance2 in 0..1, then combined with the
 * launch angle to give apex height and range. Start, maximum and end points are fixed pixel
 * offsets per density bucket, measured from the canvas height. A quadratic curve plus two short
 * tail segments make up the path.
 */
package com.belvifen.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.belvifen.utils.Util;

public class CurvedArcView extends View {
	/**
	 * These fields are overwritten on each draw, and controlPoint and endPoint end up holding the
	 * last tail segment.
	 */
	Point startPoint;
	Point controlPoint;
	Point endPoint;
	Point maxPoint;

	Context context;
	SessionHits sessHit;

	public CurvedArcView(Context context,SessionHits sessHit) {
		super(context);
		this.context = context;
		this.sessHit = sessHit;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displaymetrics);
		int h = displaymetrics.heightPixels;
		int w = displaymetrics.widthPixels;
		Log.e("ccanvas w/h", canvas.getWidth() + "_" + canvas.getHeight());

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		String strDistType = Util.getDistanceTypeToPreferences(context);
		float distance;

		if (strDistType.equals("Carry"))
			distance = sessHit.getCarryDistance();
		else
			distance = sessHit.getTotalDistance();

		// Anything below 125 draws as 125 and above 300 as 300; for example, 200 gives distance2 =
		// 0.5.
		if (distance < 125)
			distance = 125;
		else if (distance > 300)
			distance = 300;

		float distance2 = (distance-125) /150;

		float angle = sessHit.getLaunchAngle();			//launch Angle
		float rad = (float) (angle * 3.1415 / 180);
		float val;
		String strUnits = Util.getDistanceUnitToPreferences(context);

		// Yards are converted to meters first; otherwise the second assignment replaces the first,
		// so the clamped number is used unchanged.
		if (strUnits.equals("Yards")){
			val = Util.yardToMeter(distance);
		}
		else{	//Meters
			val = Util.meterToYard(distance);
			val = distance;
		}

		// initial velocity from range and launch angle
		val = (float) Math.sqrt(val * 9.8 / Math.sin(2 * rad));

		// This works out to H = R·tanθ/4, and rangeAtmaxHeight then equals R; for example, 45°
		// with R = 100 gives H = 25 and a range of 100.
		float maxHeight = (float) (val * val * (Math.sin(rad) * (Math.sin(rad))) / 19.6);

		float rangeAtmaxHeight= (float) (4 *maxHeight /  Math.tan(rad));

		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		// Positions are fixed pixel offsets for each density bucket.
		int density = metrics.densityDpi;
		// Any other density takes the bucket at or below it, and HIGH below that.
		density = density < DisplayMetrics.DENSITY_XHIGH ? DisplayMetrics.DENSITY_HIGH
				: density < DisplayMetrics.DENSITY_XXHIGH ? DisplayMetrics.DENSITY_XHIGH : DisplayMetrics.DENSITY_XXHIGH;

		if (density == DisplayMetrics.DENSITY_XHIGH) {

			//For XHIGH density
			Log.i("Screen Density", "DENSITY_XHIGH... Density is " + String.valueOf(density));
			// The start sits on the bottom edge (y = height) and the maximum lies up and to the
			// left, so the curve travels toward smaller x and y.
			startPoint = new Point(400, height);
			maxPoint = new Point(150, height - 200);
		} else if (density == DisplayMetrics.DENSITY_HIGH) {
			Log.i("Screen Density", "DENSITY_HIGH... Density is " + String.valueOf(density));
			startPoint = new Point(300, height); 
			maxPoint = new Point(150, height - 150);
		}else if (density == DisplayMetrics.DENSITY_XXHIGH) {
			startPoint = new Point(550, height );
			maxPoint = new Point(150, height - 300);
		} 

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2f);
		paint.setStyle(Paint.Style.STROKE);//style
		paint.setColor(Color.RED);

		int xpos, ypos;

		Path layerPath = new Path();
		layerPath.moveTo(startPoint.x, startPoint.y);
		if (density == DisplayMetrics.DENSITY_XHIGH) {
			// Worked example for XHIGH with height 800, R = 100, H = 25 and distance2 0.5: the end
			// point is (150, 650 − 50·0.5) = (150, 625). The control x is 400 − 2·100/250 − 60 ≈
			// 339, and its y is 150 − (25/40)·116 − 100 ≈ −22, which lies above the canvas top.
			// Unlike the other points, the control y does not depend on the canvas height.
			endPoint = getEndPoint(new Point(150, height - 150), maxPoint, distance2);
			xpos = (int) (startPoint.x - 2*rangeAtmaxHeight/ (startPoint.x-maxPoint.x) - 60);
			ypos = (int) (150 + (maxHeight /40)*(-116) -100);
			controlPoint = new Point(xpos, ypos ); 
		} else if (density == DisplayMetrics.DENSITY_HIGH) {
			endPoint = getEndPoint(new Point(125, height - 100), maxPoint, distance2);
			xpos = (int) (startPoint.x - 3*rangeAtmaxHeight/ (startPoint.x-maxPoint.x) - 50);
			ypos = (int) (200 + (maxHeight /40)*(-116) -100);
			controlPoint = new Point(xpos, ypos ); 
		} else if (density == DisplayMetrics.DENSITY_XXHIGH) {
			endPoint = getEndPoint(new Point(200, height - 200), maxPoint, distance2);
			xpos = (int) (startPoint.x - 2*rangeAtmaxHeight/ (startPoint.x-maxPoint.x) - 60);
			ypos = (int) (150 + (maxHeight /40)*(-116) -100);
			controlPoint = new Point(xpos, ypos ); 
			paint.setStrokeWidth(3f);
		} 

		// A random offset of 0–20 px right and 0–10 px down is applied before the tail, so each
		// redraw differs slightly.
		endPoint = new Point((int) (endPoint.x + Math.random() * 20), (int) (endPoint.y + Math.random() * 20/2));
		layerPath.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);

		if (density == DisplayMetrics.DENSITY_XHIGH) {
			// Two tail hops of 30 px left and 20 px up each, with the control point 10 px back to
			// the right and raised 10 and then 5 px.
			for (int j=2;j>=1;j--){
				layerPath.moveTo(endPoint.x, endPoint.y);
				endPoint = new Point(endPoint.x - 30, endPoint.y - 20 );														//trajectory
				controlPoint = new Point(endPoint.x + 10, endPoint.y - j*5); 
				layerPath.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
			}
		} else if (density == DisplayMetrics.DENSITY_HIGH) {	
			for (int j=2;j>=1;j--){
				layerPath.moveTo(endPoint.x, endPoint.y);
				endPoint = new Point(endPoint.x - 15, endPoint.y - 10 );														//trajectory
				controlPoint = new Point(endPoint.x +5, endPoint.y - j*2); 
				layerPath.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
			}
		} else if (density == DisplayMetrics.DENSITY_XXHIGH) {
			for (int j=2;j>=1;j--){
				layerPath.moveTo(endPoint.x, endPoint.y);
				endPoint = new Point(endPoint.x - 30, endPoint.y - 20 );														//trajectory
				controlPoint = new Point(endPoint.x + 10, endPoint.y - j*5); 
				layerPath.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
			}
		}

		canvas.drawPath(layerPath, paint);
	}

	/**
	 * Linear interpolation between pMin at distance2 0 and pMax at 1, truncated to int.
	 */
	private Point getEndPoint(Point pMin,Point pMax,float distance2){

		int x,y;
		Point pEnd;
		x=pMax.x-pMin.x;
		y=pMax.y-pMin.y;
		x= (int) (pMin.x + x*distance2);
		y= (int) (pMin.y + y*distance2);
		pEnd = new Point(x,y);
		return pEnd;
	}

}
