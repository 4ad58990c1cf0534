package ca.telronix;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that host fragments or share the app's activity behaviour (act_Timer,
 * dialog_History2, dialog_scoring2).
 */
public class MyAppBaseActivity extends AppCompatActivity {
}
