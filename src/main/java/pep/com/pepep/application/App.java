package pep.com.pepep.application;

import android.app.Application;

/**
 * Adds nothing to default startup; any setup added to onCreate runs before the first activity is
 * created.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
