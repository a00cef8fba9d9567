/*
 * Stand-in for the AppIntro library (com.github.paolorotolo:appintro). The only version served,
 * 4.1.0, is built on the old support library (its AppIntroBase is a support AppCompatActivity and
 * addSlide takes a support Fragment), while the app's Tutorial is written against AndroidX. This
 * keeps the members Tutorial uses: an AppCompatActivity that shows the added slides one at a time
 * with Skip and Next/Done buttons.
 */
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntroBase extends AppCompatActivity {
    public final List<Fragment> slides = new ArrayList<>();
    public int currentSlide = -1;
    public FrameLayout slideContainer;
    public Button skipButton;
    public Button nextButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        slideContainer = new FrameLayout(this);
        slideContainer.setId(View.generateViewId());
        root.addView(slideContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.DKGRAY);
        skipButton = new Button(this);
        skipButton.setText("Skip");
        skipButton.setOnClickListener(v -> onSkipPressed(currentFragment()));
        nextButton = new Button(this);
        nextButton.setText("Next");
        // Slides change only through this button here, whereas the library also lets the user
        // swipe between them.
        nextButton.setOnClickListener(v -> {
            if (currentSlide < slides.size() - 1) {
                showSlide(currentSlide + 1);
            } else {
                onDonePressed(currentFragment());
            }
        });
        bar.addView(skipButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(nextButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * Adds a slide at the end; the first slide added is shown at once.
     */
    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        if (currentSlide < 0) {
            showSlide(0);
        } else {
            updateButtons();
        }
    }

    public void showSlide(int index) {
        currentSlide = index;
        getSupportFragmentManager().beginTransaction().replace(slideContainer.getId(), slides.get(index)).commit();
        updateButtons();
    }

    private void updateButtons() {
        nextButton.setText(currentSlide >= slides.size() - 1 ? "Done" : "Next");
    }

    @Nullable
    private Fragment currentFragment() {
        return currentSlide >= 0 ? slides.get(currentSlide) : null;
    }

    public void onDonePressed(@Nullable Fragment currentFragment) {
    }

    public void onSkipPressed(@Nullable Fragment currentFragment) {
    }
}
