/*
 * Uses one TextView as the whole screen and fills it from the running GameService's ad manager.
 * When the service or its ad manager is null, the view stays blank, so the screen opens either
 * way.
 */
package com.dalbelio.doodleeverything;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Debug screen: shows which ad libraries the running ad manager found.
 */
public class TestAdsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameService service = GameService.getInstance();
        TextView text = new TextView(this);
        if (service != null && service.mAdManager != null)
            text.setText(service.mAdManager.getFindedLibs());
        setContentView(text);
    }
}
