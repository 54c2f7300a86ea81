package camera.focus;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.google.zxing.client.android.a.d;

public class TapToFocus {
    public TapToFocus(SurfaceView surfaceView, d cameraManager, Activity activity) {
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
