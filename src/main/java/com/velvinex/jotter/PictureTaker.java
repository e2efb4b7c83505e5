/*
 * Shows a live camera preview and, on each click of the TakePicture view, captures a JPEG and
 * appends it to a horizontal gallery as a new image. The camera field is opened in onResume and
 * released in onPause. Both surfaceCreated and the click handler use it, so they only work while
 * the activity is resumed. Each picture callback restarts the preview so the next click can
 * capture again.
 */
package com.velvinex.jotter;

import java.io.IOException;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PictureTaker extends Activity implements SurfaceHolder.Callback {
    /**
     * Holds the open camera from onResume until onPause, and null outside that span.
     */
    private Camera camera;
    /**
     * Gains one ImageView child per picture, in capture order.
     */
    private LinearLayout gallery;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        gallery = (LinearLayout)findViewById(R.id.gallerylayout);
        ((SurfaceView)findViewById(R.id.preview)).getHolder().addCallback(this);
        findViewById(R.id.TakePicture).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the third, JPEG callback is passed, so there is no shutter sound hook or
                // raw data.
                camera.takePicture(null, null, pictureListener);
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        camera = Camera.open();
    }

    @Override protected void onPause() {
        // Releasing before super.onPause frees the camera for other apps, and nulling the field
        // keeps the released object from being reused.
        camera.release();
        camera = null;
        super.onPause();
    }

    // show what the camera sees once the preview surface is there
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The display must be set before startPreview. If it throws, the error is only logged
            // and no preview shows.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    // add each picture taken to the gallery and go back to the preview
    private Camera.PictureCallback pictureListener = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera c) {
            ImageView picture = new ImageView(PictureTaker.this);
            // decodeByteArray gives null for bytes it cannot decode, and the ImageView then shows
            // nothing.
            picture.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
            gallery.addView(picture);
            // Taking a picture stops the preview, so without this restart the next capture would
            // not show a live view.
            c.startPreview();
        }
    };
}
