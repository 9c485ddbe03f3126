/*
 * Decodes the file whose path comes in the imageSaveLocation extra and shows it in imgDone.
 * decodeFile returns null for a file it cannot read, which leaves the view empty.
 */
package com.brimerix.cam.photo.blur.pixel;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.brimerix.pixel.blur.editor.R;

/** Shows the picture saved at imageSaveLocation. */
public class DoneActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done);
        ImageView imageView = findViewById(R.id.imgDone);
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("imageSaveLocation")));
    }
}
