/*
 * Shows the act_timer__choose layout, whose back icon closes this activity; the menu icon is
 * looked up but no click listener is attached to it here.
 */
package ca.telronix;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class act_Timer_Choose extends AppCompatActivity {

    ImageView btnBack, btnMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_timer__choose);

        btnBack = findViewById(R.id.chooseTimer_ivBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnMenu = findViewById(R.id.chooseTimer_ivMenu);
    }
}
