/*
 * Hosts the bottom-navigation screens in one container, with show as the only path that switches
 * them: it hides whichever fragment is current, adds or shows the chosen one, and records it in
 * current. The Settings fragment is told before it is hidden and after it is shown. On start the
 * activity asks for coarse location, and when the answer is a grant it passes that on to Home.
 */
package ellabex.com.firebanalberta;

import ellabex.com.firebanalberta.Fragments.Advisory;
import ellabex.com.firebanalberta.Fragments.Bans;
import ellabex.com.firebanalberta.Fragments.Home;
import ellabex.com.firebanalberta.Fragments.Restrictions;
import ellabex.com.firebanalberta.Fragments.Settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Main screen: a bottom navigation bar switches between the five screens, Home first. Each screen
 * is added the first time it is chosen and then only shown or hidden, so it keeps its state.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Each is created once with the activity, and show compares fragments by identity, so these
     * exact instances must be the ones passed to it.
     */
    Home home = new Home();
    Bans bans = new Bans();
    Restrictions restrictions = new Restrictions();
    Advisory advisory = new Advisory();
    Settings settings = new Settings();
    /**
     * Null until the first show call in onCreate.
     */
    Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_bans:
                        return show(bans);
                    case R.id.navigation_restrictions:
                        return show(restrictions);
                    case R.id.navigation_advisory:
                        return show(advisory);
                    case R.id.navigation_settings:
                        return show(settings);
                    default:
                        // Any other item id, Home's included, falls back to Home.
                        return show(home);
                }
            }
        });
        // Fills the container before any item is tapped and sets current.
        show(home);

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is not checked in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    private boolean show(Fragment fragment) {
        if (current == settings && fragment != settings) {
            settings.willBeHidden();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        // Adding a fragment that is already added throws, so later visits only show it.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fragment_container, fragment);
        }
        // commitNow applies the change before willBeDisplayed runs, so Settings is already shown
        // when it is told.
        transaction.commitNow();
        current = fragment;
        if (fragment == settings) {
            settings.willBeDisplayed();
        }
        // Returning true lets the navigation bar mark the tapped item as selected.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is cancelled; only one permission is asked
        // for, so index 0 holds the answer.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            home.onLocationPermissionGranted();
        }
    }
}
