/*
 * Draws a red side-view flight arc for one SessionHits shot, using fixed pixel coordinates for
 * each screen density. onDraw reads carry or total distance according to the preference and clamps
 * it to 125–300. It then derives launch speed, apex height and range from the launch angle. From
 * these it builds one quadratic curve, running from a start point to a distance-dependent end
 * point, followed by two short tail segments. getEndPoint places that end point between two
 * density-specific anchors.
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

public class ArcView extends View {
	/**
	 * These fields are reassigned inside every onDraw; the tail loop also advances controlPoint
	 * and endPoint, so after a draw they hold the last tail segment.
	 */
	Point startPoint;
	Point controlPoint;
	Point endPoint;
	Point maxPoint;

	Context context;
	SessionHits sessHit;

	public ArcView(Context context,SessionHits sessHit) {
		super(context);
		this.context = context;
		this.sessHit =  sessHit;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Log.e("canvas w/h", canvas.getWidth() + "_" + canvas.getHeight());
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		String strDistType = Util.getDistanceTypeToPreferences(context);
		float distance;

		if (strDistType.equals("Carry"))
			distance = sessHit.getCarryDistance();
		else
			distance = sessHit.getTotalDistance();

		// Clamping keeps distance2 within 0..1: 125 gives 0, 300 gives 1, and 200 gives
		// (200-125)/150 = 0.5.
		if (distance < 125)
			distance = 125;
		else if (distance > 300)
			distance = 300;

		float distance2 = (distance-125) /150;

		float angle = sessHit.getLaunchAngle();			//launch Angle
		// Degrees are converted to radians with a rounded pi; near 0° or 90°, sin(2*rad) below is
		// about zero, so the speed and the values derived from it become very large or non-finite.
		float rad = (float) (angle * 3.1415 / 180);
		float val;
		String strUnits = Util.getDistanceUnitToPreferences(context);

		// For Yards the clamped distance is converted to meters before the physics; in the other
		// branch the second assignment wins, so the clamped value is used unchanged.
		if (strUnits.equals("Yards")){
			val = Util.yardToMeter(distance);
		}
		else{	//Meters
			val = Util.meterToYard(distance);
			val = distance;
		}

		// initial velocity from range and launch angle
		val = (float) Math.sqrt(val * 9.8 / Math.sin(2 * rad));

		// Apex height is H = v²·sin²θ/(2·9.8); since v² = R·g/sin2θ, this reduces to R·tanθ/4, so
		// 45° with R = 100 gives 25.
		float maxHeight = (float) (val * val * (Math.sin(rad) * (Math.sin(rad))) / 19.6);

		// 4H/tanθ equals R again, so this holds the full range (100 in the 45° example).
		float rangeAtmaxHeight= (float) (4 *maxHeight /  Math.tan(rad));

		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		int density = metrics.densityDpi;
		// Positions are fixed pixel values for each densityDpi bucket and are not scaled
		// from the canvas size.
		// Any other density takes the bucket at or below it, and HIGH below that.
		density = density < DisplayMetrics.DENSITY_XHIGH ? DisplayMetrics.DENSITY_HIGH
				: density < DisplayMetrics.DENSITY_XXHIGH ? DisplayMetrics.DENSITY_XHIGH : DisplayMetrics.DENSITY_XXHIGH;
		if (density == DisplayMetrics.DENSITY_XHIGH) {

			//For XHIGH density
			Log.i("Screen Density", "DENSITY_XHIGH... Density is " + String.valueOf(density));
			startPoint = new Point(50, 150);
			maxPoint = new Point(300, 150);
		} else if (density == DisplayMetrics.DENSITY_HIGH) {
			Log.i("Screen Density", "DENSITY_HIGH... Density is " + String.valueOf(density));
			startPoint = new Point(35, 120);
			maxPoint = new Point(200, 120);
		}else if (density == DisplayMetrics.DENSITY_XXHIGH) {
			Log.i("Screen Density", "DENSITY_XXHIGH... Density is " + String.valueOf(density));
			startPoint = new Point(60, 250);
			maxPoint = new Point(400, 250);
		} 

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2f);
		paint.setStyle(Paint.Style.STROKE);//style
		paint.setColor(Color.RED);

		Path layerPath = new Path();
		layerPath.moveTo(startPoint.x, startPoint.y);
		if (density == DisplayMetrics.DENSITY_XHIGH) {

			// Worked example for XHIGH with 45°, R = 100, H = 25 and distance2 0.5: the end point
			// is (250 + 50·0.5, 150) = (275, 150). The control point x is 50 + (25/150)·200 ≈ 83
			// and its y is 50 − (25/40)·60 = 12. Taller arcs push y lower, even negative, which is
			// above the view's top.
			endPoint	= getEndPoint(new Point(250,  150), maxPoint, distance2);
			int x = (int) (startPoint.x + ((rangeAtmaxHeight - 75.0) /150) * (maxPoint.x - 100));
			int y =  (int) (50 - ((maxHeight /40.0f) * 60.0));
			controlPoint = new Point(x, y); 
		} else if (density == DisplayMetrics.DENSITY_HIGH) {
			endPoint	= getEndPoint(new Point(200, 120), maxPoint, distance2);
			int x = (int) (startPoint.x + ((rangeAtmaxHeight-75.0)/120)*(maxPoint.x-100) );
			int y = (int) (50 - ((maxHeight /40)*60.0));
			controlPoint = new Point(x, y); 
		} else if (density == DisplayMetrics.DENSITY_XXHIGH) {
			endPoint	= getEndPoint(new Point(450,250), maxPoint, distance2);
			int x = (int) (startPoint.x + ((rangeAtmaxHeight-75.0)/200)*(maxPoint.x-100) );
			int y = (int) (50 - ((maxHeight /40)*60.0));
			controlPoint = new Point(x, y); 
			paint.setStrokeWidth(2f);
		} 

		// A random jitter of 0–20 px right and 0–10 px down is added, so the end point and every
		// tail point after it shift slightly on each redraw.
		endPoint = new Point((int) (endPoint.x + Math.random() * 20), (int) (endPoint.y + Math.random() * 20/2));
		layerPath.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);

		if (density == DisplayMetrics.DENSITY_XHIGH) {
			// Two tail hops of 15 px right each; with j = 2 and then 1, the control point is
			// raised 6 and then 3 px, so the second bump is flatter.
			for (int j=2;j>=1;j--){
				layerPath.moveTo(endPoint.x, endPoint.y);
				endPoint = new Point(endPoint.x + 15, endPoint.y );														//trajectory
				controlPoint = new Point(endPoint.x - 6, endPoint.y - j*3); 
				layerPath.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
			}
		} else if (density == DisplayMetrics.DENSITY_HIGH) {	
			for (int j=2;j>=1;j--){
				layerPath.moveTo(endPoint.x, endPoint.y);
				endPoint = new Point(endPoint.x + 10, endPoint.y );														//trajectory
				controlPoint = new Point(endPoint.x - 2 , endPoint.y - j*2); 
				layerPath.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
			}
		} else if (density == DisplayMetrics.DENSITY_XXHIGH) {
			for (int j=2;j>=1;j--){
				layerPath.moveTo(endPoint.x, endPoint.y);
				endPoint = new Point(endPoint.x + 15, endPoint.y );														//trajectory
				controlPoint = new Point(endPoint.x - 6, endPoint.y - j*3); 
				layerPath.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
			}
		}
		canvas.drawPath(layerPath, paint);
	}
	
	/**
	 * Linear interpolation from pMin (distance2 = 0) to pMax (distance2 = 1), truncated to int.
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
