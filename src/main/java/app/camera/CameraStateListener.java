package app.camera;

import android.view.ViewGroup;

public interface CameraStateListener {

    public abstract void setCameraActive(boolean active, int animType);
    public abstract void attachView(ViewGroup container, int animType);
    public abstract void detachView(ViewGroup container, int animType);
}
