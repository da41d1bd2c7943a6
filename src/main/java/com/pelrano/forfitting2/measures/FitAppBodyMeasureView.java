/*
 * Inflates a body diagram with nine measurement labels and nine reference-point views, then draws
 * over its children an underline beneath each label and a leader line from the underline to that
 * label's reference point. The labels and reference points are kept in two lists paired by index,
 * so the order of the adds in initView decides which point each label connects to. getBodyParts
 * lets callers reach the labels to fill in values.
 */
package com.pelrano.forfitting2.measures;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrano.forfitting2.R;

import java.util.ArrayList;
import java.util.List;

public class FitAppBodyMeasureView extends FrameLayout {
	
	/**
	 * One paint is used for every line: 3 px wide with round caps and a soft dark shadow.
	 */
	private Paint bluePaint;
	/**
	 * Paired by index with bodyPartsRefPoints: shoulder, neck, chest, arms, forearm, hip, waist,
	 * calf, thigh.
	 */
	private List<TextView> bodyParts;
	private List<View> bodyPartsRefPoints;

	public FitAppBodyMeasureView(Context context) {
		super(context);
		initView(context);
	}

	public FitAppBodyMeasureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Shared by both constructors; the inflated layout is added as this frame's single child.
	 */
	private void initView(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout bodyLayout = (FrameLayout) layoutInflater.inflate(R.layout.measures_body, null);
		addView(bodyLayout);
		
		bodyParts = new ArrayList<TextView>();
		bodyPartsRefPoints = new ArrayList<View>();
		
		TextView shoulderText = (TextView) bodyLayout.findViewById(R.id.textShoulder);
		bodyParts.add(shoulderText);
		
		TextView neckText = (TextView) bodyLayout.findViewById(R.id.textNeck);
		bodyParts.add(neckText);
		
		TextView chestText = (TextView) bodyLayout.findViewById(R.id.textChest);
		bodyParts.add(chestText);
		
		TextView armsText = (TextView) bodyLayout.findViewById(R.id.textArms);
		bodyParts.add(armsText);
		
		TextView forearmText = (TextView) bodyLayout.findViewById(R.id.textForearm);
		bodyParts.add(forearmText);
		
		TextView hipText = (TextView) bodyLayout.findViewById(R.id.textHip);
		bodyParts.add(hipText);
		
		TextView waistText = (TextView) bodyLayout.findViewById(R.id.textWaist);
		bodyParts.add(waistText);
		
		TextView calfText = (TextView) bodyLayout.findViewById(R.id.textCalf);
		bodyParts.add(calfText);
		
		TextView thighText = (TextView) bodyLayout.findViewById(R.id.textThigh);
		bodyParts.add(thighText);
		
		View refPoint = bodyLayout.findViewById(R.id.dialog_body_ReferencePointShoulder);
		bodyPartsRefPoints.add(refPoint);
		
		refPoint = bodyLayout.findViewById(R.id.dialog_body_ReferencePointNeck);
		bodyPartsRefPoints.add(refPoint);
		
		refPoint = bodyLayout.findViewById(R.id.dialog_body_ReferencePointChest);
		bodyPartsRefPoints.add(refPoint);
		
		refPoint = bodyLayout.findViewById(R.id.dialog_body_ReferencePointArm);
		bodyPartsRefPoints.add(refPoint);
		
		refPoint = bodyLayout.findViewById(R.id.dialog_body_ReferencePointForearm);
		bodyPartsRefPoints.add(refPoint);
		
		refPoint = bodyLayout.findViewById(R.id.dialog_body_ReferencePointHip);
		bodyPartsRefPoints.add(refPoint);
		
		refPoint = bodyLayout.findViewById(R.id.dialog_body_ReferencePointWaist);
		bodyPartsRefPoints.add(refPoint);
		
		refPoint = bodyLayout.findViewById(R.id.dialog_body_ReferencePointCalf);
		bodyPartsRefPoints.add(refPoint);
		
		refPoint = bodyLayout.findViewById(R.id.dialog_body_ReferencePointThigh);
		bodyPartsRefPoints.add(refPoint);
		
		Resources res = context.getResources();
		bluePaint = new Paint();
		bluePaint.setColor(res.getColor(R.color.body_theme));
		bluePaint.setStrokeWidth(3);
		bluePaint.setStrokeJoin(Paint.Join.ROUND);
		bluePaint.setStrokeCap(Paint.Cap.ROUND);
		bluePaint.setAntiAlias(true);
		bluePaint.setDither(true);
		bluePaint.setShadowLayer(2, 0, 1, res.getColor(R.color.alpha_black));
		
		// Clears the flag that lets a ViewGroup skip its own drawing, so the overlay lines are
		// drawn.
		setWillNotDraw(false);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the lines appear on top of them.
		super.dispatchDraw(canvas);
		
		int[] mOffset = new int[2];
		// Screen positions of the labels and points are made relative to this view by subtracting
		// its own screen position, since the canvas origin is the view's top-left corner.
		this.getLocationOnScreen(mOffset);
		
		int[] bodyPos = new int[2];
		int[] refPos = new int[2];
		
		for (int i = 0; i < bodyParts.size(); i++) {
			TextView bodyPart = bodyParts.get(i);
			bodyPart.getLocationOnScreen(bodyPos);
			
			View refPoint = bodyPartsRefPoints.get(i);
			refPoint.getLocationOnScreen(refPos);
			
			bodyPos[0] -= mOffset[0];
			bodyPos[1] -= mOffset[1];
			
			refPos[0] -= mOffset[0];
			refPos[1] -= mOffset[1];
			
			// Puts the underline three quarters of the way down the label; for a 40 px tall label,
			// 40 − 10 = 30.
			int bHeight = bodyPart.getHeight() - bodyPart.getHeight() / 4;	
			canvas.drawLine(bodyPos[0],
					bodyPos[1] + bHeight,
					bodyPos[0] + bodyPart.getWidth(),
					bodyPos[1] + bHeight, bluePaint);
			
			// make left line.
			if (i % 2 != 0) {
				// Odd indices (neck, arms, hip, calf) leave from the underline's left end; even
				// indices leave from its right end.
				canvas.drawLine(bodyPos[0],
						bodyPos[1] + bHeight,
						refPos[0], refPos[1], bluePaint);
			} else {
				canvas.drawLine(bodyPos[0] + bodyPart.getWidth(),
						bodyPos[1] + bHeight,
						refPos[0], refPos[1], bluePaint);
			}
			
		}
	}
	
	/**
	 * Returns the internal list itself, so the caller reaches the same TextViews this view draws
	 * under.
	 */
	public List<TextView> getBodyParts() {
		return bodyParts;
	}

}
