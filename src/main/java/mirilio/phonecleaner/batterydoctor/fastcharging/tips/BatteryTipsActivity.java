/*
 * Fills the tips list with one inflated TextView per string of the battery_tips array, sets fonts
 * on the title and each tip, and closes the screen from the back button.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.tips;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.FontManager;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

/**
 * Battery tips screen (from the battery hub): a list of plain tips for a longer battery life.
 */
public class BatteryTipsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_tips);
        FontManager fontManager = new FontManager(this);
        fontManager.applyProductSansBold((TextView) findViewById(R.id.title_actionbar));
        LinearLayout tipsList = findViewById(R.id.layout_battery_tips);
        for (String tip : getResources().getStringArray(R.array.battery_tips)) {
            // Inflated against tipsList without attaching, so the row gets that parent's layout
            // params, then added explicitly below.
            TextView tipView = (TextView) getLayoutInflater().inflate(R.layout.item_battery_tip, tipsList, false);
            tipView.setText(tip);
            fontManager.applyProductSansRegular(tipView);
            tipsList.addView(tipView);
        }
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
    }
}
