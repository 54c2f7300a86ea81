package viewfinder.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.a.d;
import com.google.zxing.client.android.h;

public final class ViewfinderView extends View implements h {
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(d cameraManager) {
    }

    public void a() {
    }

    public void a(Bitmap bitmap) {
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
    }
}
