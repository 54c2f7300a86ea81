/*
 * Host callback for camera active-state changes and for attaching or detaching a view, each tagged
 * with an int id.
 */
package app.camera;

import android.view.ViewGroup;

public interface CameraStateListener {

    public abstract void setCameraActive(boolean active, int id);
    public abstract void attachView(ViewGroup container, int id);
    public abstract void detachView(ViewGroup container, int id);
}
