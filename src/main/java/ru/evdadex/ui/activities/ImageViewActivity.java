/*
 * Builds a full-screen ImageView in code, with no layout file, and has Picasso load the image into
 * it.
 */
package ru.evdadex.ui.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows the image at the "imageUrl" extra over the whole screen.
 */
public class ImageViewActivity extends AppCompatActivity {
    public static final String INTENT_IMAGE_URL = "imageUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        // FIT_CENTER keeps the aspect ratio and fits the whole image on screen, so the black
        // background fills any leftover space.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);

        Picasso.with(this).load(getIntent().getStringExtra(INTENT_IMAGE_URL)).into(imageView);
    }
}
