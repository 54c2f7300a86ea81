/*
 * onDraw paints from two pieces of state. resultBitmap is set by drawResultBitmap and cleared by
 * drawViewfinder. The possible result points are added by foundPossibleResultPoint from another
 * thread under the list's lock. With a bitmap, the surround takes the result colour and the bitmap
 * fills the frame. Without one, the surround is masked, the frame outlined, and the points mapped
 * from preview pixels into view coordinates.
 */
package viewfinder.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.a.d;
import com.google.zxing.client.android.h;
import com.qrcodereaderpro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: a scan frame centred in the view with the area around it
 * dimmed, the possible result points found while decoding, and, once a code is decoded, the
 * decoded frame inside the scan frame.
 */
public final class ViewfinderView extends View implements h {
    /**
     * Only the newest 20 points are kept; the 21st add drops the oldest.
     */
    private static final int MAX_RESULT_POINTS = 20;
    private static final float POINT_RADIUS = 6.0f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int resultColor;
    private final int frameColor;
    private final int pointColor;
    /** Filled from the decode thread, drawn on the main thread. */
    private final List<ResultPoint> possibleResultPoints = new ArrayList<>();
    private d cameraManager;
    private Bitmap resultBitmap;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = ContextCompat.getColor(context, R.color.zxing_viewfinder_mask);
        resultColor = ContextCompat.getColor(context, R.color.zxing_result_view);
        frameColor = ContextCompat.getColor(context, R.color.zxing_viewfinder_frame);
        pointColor = ContextCompat.getColor(context, R.color.zxing_possible_result_points);
    }

    public void setCameraManager(d cameraManager) {
        this.cameraManager = cameraManager;
    }

    /** Clears the decoded frame and the points, and redraws. */
    public void drawViewfinder() {
        resultBitmap = null;
        // The same lock guards the decode thread's adds and the drawing loop in onDraw.
        synchronized (possibleResultPoints) {
            possibleResultPoints.clear();
        }
        invalidate();
    }

    /** Shows the decoded frame in the scan frame. */
    public void drawResultBitmap(Bitmap bitmap) {
        resultBitmap = bitmap;
        invalidate();
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
            if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
                possibleResultPoints.remove(0);
            }
        }
        // postInvalidate, since this runs off the main thread, where invalidate cannot be called.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // A centred square of three quarters of the shorter side. For a 1080 by 1920 view the side
        // is 810, giving left 135, top 555, right 945 and bottom 1365.
        int side = Math.min(width, height) * 3 / 4;
        Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four rectangles cover the areas above, left of, right of and below the frame, leaving
        // the frame itself undimmed.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        if (resultBitmap != null) {
            // The bitmap is stretched into the frame, and neither outline nor points are drawn
            // over it.
            canvas.drawBitmap(resultBitmap, null, frame, null);
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.0f);
        paint.setColor(frameColor);
        canvas.drawRect(frame, paint);

        Point previewSize = cameraManager != null ? cameraManager.getPreviewSize() : null;
        // Without a camera manager or preview size there is no scale to map the points with, so
        // only the outline is drawn.
        if (previewSize == null) {
            return;
        }
        // Points are in the preview frame's pixels; the preview fills this view.
        Matrix frameToView = new Matrix();
        // Scales preview pixels to 0..2000, then shifts them to -1000..1000. In a 1280 by 720
        // preview, (640, 360) becomes (0, 0) and (1280, 720) becomes (1000, 1000). The matrix
        // cameraToView returns for this view's size is applied after.
        frameToView.setScale(2000f / previewSize.x, 2000f / previewSize.y);
        frameToView.postTranslate(-1000f, -1000f);
        frameToView.postConcat(cameraManager.cameraToView(width, height));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pointColor);
        synchronized (possibleResultPoints) {
            for (ResultPoint point : possibleResultPoints) {
                float[] xy = {point.getX(), point.getY()};
                frameToView.mapPoints(xy);
                canvas.drawCircle(xy[0], xy[1], POINT_RADIUS, paint);
            }
        }
    }
}
