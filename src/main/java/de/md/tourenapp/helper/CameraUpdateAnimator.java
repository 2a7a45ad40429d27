package de.md.tourenapp.helper;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs queued camera updates one after another: each waits for its delay, starts when the
 * previous one has left the camera idle, and the last hands the camera-idle events back to the
 * given listener. While it runs, the animator is the map's camera-idle listener.
 */
public class CameraUpdateAnimator implements GoogleMap.OnCameraIdleListener {

    private final GoogleMap mMap;
    private final GoogleMap.OnCameraIdleListener mOnCameraIdleListener;
    private final List<Step> steps = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean moving;

    public CameraUpdateAnimator(GoogleMap map, GoogleMap.OnCameraIdleListener onCameraIdleListener) {
        mMap = map;
        mOnCameraIdleListener = onCameraIdleListener;
    }

    public void add(CameraUpdate cameraUpdate, boolean animate, long delay) {
        steps.add(new Step(cameraUpdate, animate, delay));
    }

    public void execute() {
        mMap.setOnCameraIdleListener(this);
        executeNext();
    }

    @Override
    public void onCameraIdle() {
        // Idle events of moves started before this animator's own are not its own.
        if (moving) {
            moving = false;
            executeNext();
        }
    }

    private void executeNext() {
        if (steps.isEmpty()) {
            mMap.setOnCameraIdleListener(mOnCameraIdleListener);
            if (mOnCameraIdleListener != null) {
                mOnCameraIdleListener.onCameraIdle();
            }
            return;
        }
        final Step step = steps.remove(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                moving = true;
                if (step.animate) {
                    mMap.animateCamera(step.cameraUpdate);
                } else {
                    mMap.moveCamera(step.cameraUpdate);
                }
            }
        }, step.delay);
    }

    private static class Step {
        final CameraUpdate cameraUpdate;
        final boolean animate;
        final long delay;

        Step(CameraUpdate cameraUpdate, boolean animate, long delay) {
            this.cameraUpdate = cameraUpdate;
            this.animate = animate;
            this.delay = delay;
        }
    }
}
