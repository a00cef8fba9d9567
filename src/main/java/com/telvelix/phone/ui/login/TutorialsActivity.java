package com.telvelix.phone.ui.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvelix.phone.R;
import com.telvelix.phone.service.ConfigurationService;
import com.telvelix.phone.service.ConfigurationServiceV2;

import java.util.ArrayList;
import java.util.List;

/**
 * The tutorial slides behind action com.telvelix.TUTORIALS. The configuration service opens it once
 * during setup and waits; closing it starts the service again so setup goes on. From the drawer
 * (extra FROM_MENU) it only closes.
 */
public class TutorialsActivity extends AppCompatActivity {
    public static final String FROM_MENU = "FROM_MENU";

    public final List<Fragment> slides = new ArrayList<>();
    public ViewPager pager;
    public Button nextBtn;
    public boolean fromMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorials_activity);
        fromMenu = getIntent().getBooleanExtra(FROM_MENU, false);

        slides.add(CustomTutorialFragment.newInstance(R.layout.tutorial_fragment_2));
        slides.add(CustomTutorialFragment.newInstance(R.layout.tutorial_fragment, getString(R.string.tutorial_messages_title),
                getString(R.string.tutorial_messages_text), R.drawable.tutorial_messages, false));
        slides.add(CustomTutorialFragment.newInstance(R.layout.tutorial_fragment, getString(R.string.tutorial_settings_title),
                getString(R.string.tutorial_settings_text), R.drawable.tutorial_settings, false));

        pager = findViewById(R.id.tutorial_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNextButton();
            }
        });

        nextBtn = findViewById(R.id.tutorial_next_btn);
        nextBtn.setOnClickListener(v -> {
            if (pager.getCurrentItem() < slides.size() - 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else {
                onDone();
            }
        });
        findViewById(R.id.tutorial_skip_btn).setOnClickListener(v -> onDone());
        updateNextButton();
    }

    private void updateNextButton() {
        nextBtn.setText(pager.getCurrentItem() < slides.size() - 1 ? R.string.tutorial_next : R.string.tutorial_done);
    }

    @Override
    public void onBackPressed() {
        onDone();
    }

    public void onDone() {
        if (!fromMenu) {
            // The configuration service stopped in its tutorial step; a new start completes setup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForegroundService(new Intent(this, ConfigurationServiceV2.class));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, ConfigurationService.class));
            } else {
                startService(new Intent(this, ConfigurationService.class));
            }
        }
        finish();
    }
}
