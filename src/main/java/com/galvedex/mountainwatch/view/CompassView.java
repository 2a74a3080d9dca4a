package com.galvedex.mountainwatch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;

/**
 * The compass page: a dial with N, E, S and W turned by the azimuth of the last orientation sensor
 * event, and the heading in degrees in its centre.
 */
public class CompassView extends View implements SensorEventListener {
    private static final String[] POINTS = {"N", "E", "S", "W"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mAzimuth = 0f;

    public CompassView(Context context) {
        super(context);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.8f;
        mPaint.setTextSize(radius / 5f);

        // The dial turns against the heading, so N keeps pointing north.
        canvas.save();
        canvas.rotate(-mAzimuth, cx, cy);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(radius / 40f);
        mPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < POINTS.length; i++) {
            mPaint.setColor(i == 0 ? Color.RED : Color.DKGRAY);
            canvas.drawText(POINTS[i], cx, cy - radius * 0.75f, mPaint);
            canvas.rotate(90f, cx, cy);
        }
        canvas.restore();

        mPaint.setColor(Color.BLACK);
        canvas.drawText(Math.round(mAzimuth) % 360 + "°", cx, cy + mPaint.getTextSize() / 3f, mPaint);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] of Sensor.TYPE_ORIENTATION is the azimuth in degrees, 0 to 360.
        mAzimuth = event.values[0];
        invalidate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
