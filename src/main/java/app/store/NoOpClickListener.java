/*
 * Click handler that ignores both its activity argument and every click it receives.
 */
package app.store;

import android.view.View;

import com.lordator.appstore.MainActivity;

public class NoOpClickListener implements View.OnClickListener {
    public NoOpClickListener(MainActivity activity) {
        // sem ação definida
    }

    @Override
    public void onClick(View v) {
        // nenhuma ação executada
    }
}
