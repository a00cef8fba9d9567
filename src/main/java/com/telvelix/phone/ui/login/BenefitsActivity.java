/*
 * Shows the benefits login screen; tapping its get-going button opens the activity for the global
 * home action and closes this one.
 */
package com.telvelix.phone.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telvelix.phone.R;

public class BenefitsActivity extends Activity implements View.OnClickListener {
   public void onClick(View v) {
      Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL");
      startActivity(intent);
      // Finishing drops this screen from the back stack, so back from home won't return here.
      finish();
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.login_screen_benefits);
      ((Button)findViewById(R.id.getGoingButton)).setOnClickListener(this);
   }
}
