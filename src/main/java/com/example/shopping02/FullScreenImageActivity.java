package com.example.shopping02;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.fahd.loulou.R;

import java.util.ArrayList;

import app.shopping.ui.FullScreenImageAdapter;

/**
 * Shows a product's images full screen, one a page, starting at the tapped one. Callers pass the
 * absolute image URLs as "extra_image_urls" and the index as "extra_current_position".
 */
public class FullScreenImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_image);

        ArrayList<String> urls = getIntent().getStringArrayListExtra("extra_image_urls");
        int position = getIntent().getIntExtra("extra_current_position", 0);
        if (urls == null || urls.isEmpty()) {
            finish();
            return;
        }

        FullScreenImageAdapter adapter = new FullScreenImageAdapter();
        adapter.activity = this;
        adapter.imagePaths = urls;
        ViewPager2 viewPager = findViewById(R.id.viewPagerFullScreen);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position, false);
    }
}
