/*
 * Shows a live preview of a caller-supplied Camera on a SurfaceView. The constructor registers the
 * view as its holder's callback. surfaceCreated attaches the camera and starts the preview, and
 * surfaceChanged stops, reattaches and restarts it. Camera exceptions are swallowed, and
 * surfaceDestroyed leaves the camera untouched.
 */
package com.zentera.assessment.miscellaneous;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

    public class MyCameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

        private SurfaceHolder mHolder;
        private Camera mCamera;

        public MyCameraSurfaceView(Context context, Camera camera) {
            super(context);
            mCamera = camera;
            mHolder = getHolder();
            mHolder.addCallback(this);
            // Push-buffer type is the legacy surface type that older Android versions required for
            // camera preview surfaces.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int width, int height) {
            // Without a surface there is nothing to attach the preview to, so the change is
            // ignored.
            if (mHolder.getSurface() == null) {
                return;
            }
            try {
                // Stopping may throw if no preview is running yet, which is ignored so the restart
                // below still happens.
                mCamera.stopPreview();
            } catch (Exception e) {

            }

            try {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            } catch (Exception e) {
            }
        }

        public void surfaceCreated(SurfaceHolder holder) {
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (Exception e) {

            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {

        }

    }
