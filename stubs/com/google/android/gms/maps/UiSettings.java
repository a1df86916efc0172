// Stand-in for Google Maps' gesture settings (see GoogleMap): kept, with nothing to apply them to.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean rotateGestures = true;
    private boolean tiltGestures = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }
}
