/*
 * Main screen after login. Each bottom navigation selection builds a new fragment for the chosen
 * tab and replaces fragment_container with it, using HomeFragment for any item not matched; a
 * fresh start shows HomeFragment too. The drawer's entries open the profile on the back stack,
 * start the legal and support activity, or log out.
 */
package com.minerel.academy;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Hosts the tabs in fragment_container, switched by the bottom navigation, and a side menu for the
 * profile, the legal and support page and logout.
 */
public class MainActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_main);

        // The WebViews of every screen find the saved session in their cookies.
        WebViewSessionManager.preWarmSession(this);

        drawerLayout = findViewById(R.id.drawerLayout);
        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            Fragment tab = id == R.id.nav_dashboard ? new CoursesFragment()
                    : id == R.id.nav_flashcards ? new FlashcardsFragment()
                    : id == R.id.nav_tests ? new MockTestsFragment()
                    : id == R.id.nav_cv_builder ? new CVSelectionFragment()
                    : new HomeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, tab).commit();
            return true;
        });
        // On recreation the fragment manager restores the current fragment itself, so a new
        // HomeFragment is added only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HomeFragment()).commit();
        }

        findViewById(R.id.btnOpenSidebar).setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        findViewById(R.id.menuMyProfile).setOnClickListener(v -> {
            drawerLayout.closeDrawers();
            // On the back stack, so that the profile's back button returns to the tab.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new ProfileFragment())
                    .addToBackStack(null)
                    .commit();
        });
        findViewById(R.id.menuLegal).setOnClickListener(v -> {
            drawerLayout.closeDrawers();
            startActivity(new Intent(MainActivity.this, LegalSupportActivity.class));
        });
        findViewById(R.id.menuLogout).setOnClickListener(v -> {
            // Only the token is removed, and saved_phpsessid stays; with the token gone,
            // LoginActivity shows its form instead of coming straight back.
            getSharedPreferences("AcademyPrefs", MODE_PRIVATE).edit().remove("saved_user_token").apply();
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            // The flags clear the task, so back from the login screen cannot return to this
            // activity or to any screen under it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }
}
