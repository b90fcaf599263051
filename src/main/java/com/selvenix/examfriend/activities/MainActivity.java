/*
 * Hosts the main screen: a toolbar with a navigation drawer whose items either show a content
 * fragment in main_framelayout or leave for another screen, such as a browser, a share chooser, a
 * store page or the login activity. onCreate sets the layout, then calls setupViews, then
 * setupClickListeners, which uses the loginImage field that setupViews fills. showFragment adds
 * each content fragment under a back-stack name equal to its tag. popBackStackToCurrent pops by
 * those same tags to remove the current entry before onNavigationItemSelected shows the next one.
 */
package com.selvenix.examfriend.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.selvenix.examfriend.R;

import app.account.AboutUsFragment;
import app.account.ContactFragment;
import app.account.CoursesFragment;
import app.account.PaytmFragment;

/**
 * The activity is its own drawer listener, so every drawer tap ends up in
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in setupViews; used by the toggle, closed after every drawer item and checked first on a
     * back press.
     */
    private DrawerLayout drawerLayout;
    /**
     * Tapping this image leaves for LoginActivity and finishes this activity.
     */
    private ImageView loginImage;


    //=========================================================================================================================
    /**
     * Setup all view elements and initializes Views.
     */
    private void setupViews() {

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        // Making the toolbar the support action bar has to come before getSupportActionBar on the
        // next line, so that call returns this toolbar's bar.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerLayout = findViewById(R.id.drawer_layout);
        loginImage = findViewById(R.id.iv_login);

        NavigationView navigationView = findViewById(R.id.nav_view);

        // The toggle ties the toolbar's drawer icon to the drawer; syncState after registering it
        // makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle); // Drawer Listener set
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the menu icons in their own colors instead of one tint.
        navigationView.setItemIconTintList(null);
        // About Us is the first screen, unless a restored screen is already shown. It uses the
        // same tag as its drawer item.
        if (getSupportFragmentManager().findFragmentById(R.id.main_framelayout) == null) {
            showFragment(new AboutUsFragment(), "about_us");
        }
    }

    //=========================================================================================================================
    /**
     * All needed Listeners
     */
    private void setupClickListeners() {

        loginImage.setOnClickListener(v -> openLoginScreen(v));
    }


    //=========================================================================================================================
    /**
     * To open login screen.
     */
    private void openLoginScreen(View v){

        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        // Finishing takes this screen out of the task, so going back from the login screen does
        // not return here.
        finish();

    }

    //=========================================================================================================================
    /**
     * Common mechanism for popping all fragments back stack.
     */
    public void popBackStackToCurrent() {


        // Pop off everything up to and including the current tab
        FragmentManager mgr = getSupportFragmentManager();
        // Finds the back-stack name that showFragment gave the fragment now in main_framelayout,
        // and pops inclusive so that entry and any above it go. Example: About Us, then Contact
        // shown; Contact is current, "contact_us" is popped and About Us is visible again. If the
        // fragment is none of the four types, nothing is popped. These tags must stay equal to the
        // ones passed in onNavigationItemSelected.
        if (getSupportFragmentManager().findFragmentById(R.id.main_framelayout) instanceof AboutUsFragment) {
            mgr.popBackStack("about_us", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (getSupportFragmentManager().findFragmentById(R.id.main_framelayout) instanceof ContactFragment) {
            mgr.popBackStack("contact_us", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (getSupportFragmentManager().findFragmentById(R.id.main_framelayout) instanceof CoursesFragment) {
            mgr.popBackStack("courses", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (getSupportFragmentManager().findFragmentById(R.id.main_framelayout) instanceof PaytmFragment) {
            mgr.popBackStack("paytm", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }


    }

    //=========================================================================================================================

    /**
     * To show any selected fragment
     */
    public void showFragment(Fragment fragment, String backStackTag) {

        FragmentManager manager = getSupportFragmentManager();
        Bundle args = new Bundle();
        // The tag is also stored under "isFrom", so the fragment can read which drawer entry
        // opened it.
        args.putSerializable("isFrom", backStackTag);
        fragment.setArguments(args);

        FragmentTransaction trans = manager.beginTransaction();
        // add rather than replace keeps earlier fragments in the container underneath; only the
        // popped entry's fragment is removed.
        trans.add(R.id.main_framelayout, fragment);
        // The back-stack name equals the tag, which popBackStackToCurrent later pops by.
        trans.addToBackStack(backStackTag);
        // commit schedules the transaction; the fragment appears once the manager runs its pending
        // transactions.
        trans.commit();

    }

    //=========================================================================================================================
    /**
     * Handles navigation drawer item clicks.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.nav_about_us) {

            // Each fragment item pops the current screen's entry first and then adds its own, so
            // repeated taps don't pile up entries of the screen being left.
            popBackStackToCurrent();
            showFragment(new AboutUsFragment(), "about_us");

        } else if (id == R.id.nav_contact_us) {

            popBackStackToCurrent();
            showFragment(new ContactFragment(), "contact_us");

        } else if (id == R.id.nav_courses) {

            popBackStackToCurrent();
            showFragment(new CoursesFragment(), "courses");

        } else if (id == R.id.nav_website) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://study-site.example/")));
        } else if (id == R.id.nav_utube) {

            String url = "https://youtube.com/channel/UC0000000000000000000000";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            // A failure to start a viewer is only logged, so the drawer still closes below.
            try {
                startActivity(i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        } else if (id == R.id.nav_paytm) {

            popBackStackToCurrent();
            showFragment(new PaytmFragment(), "paytm");

        } else if (id == R.id.nav_share) {
            // The package name builds the store link that is shared as plain text through a
            // chooser.
            final String appPackageName = getPackageName();

            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Exam Friend");
                i.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=" + appPackageName + "\n\n");
                startActivity(Intent.createChooser(i, "choose one"));
            } catch (Exception e) {
            }
        } else if (id == R.id.nav_rate) {
            String appPackageName = getPackageName();
            try {
                // Tries the market: scheme first; if no app handles it, the
                // ActivityNotFoundException falls back to the web store page for the same package.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } else if (id == R.id.nav_login) {

            // Same path as the login image: opens LoginActivity and finishes this one.
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
        } else if (id == R.id.nav_whatsapp) {

            String url = "https://api.whatsapp.com/send?phone=" + "+91 0000000000";
            try {
                PackageManager pm = getPackageManager();
                // getPackageInfo throws NameNotFoundException when that package is not installed;
                // this serves as the install check before the chat link is opened.
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (PackageManager.NameNotFoundException e) {
                Toast.makeText(this, "What's App is not installed in your phone.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else if (id == R.id.nav_exit) {
            finish();
        }

        // Every item, including those that finish the activity, closes the drawer and reports the
        // tap as handled.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    //=========================================================================================================================
    /**
     * Handle back key press to manage fragment backstack.
     */
    @Override
    public void onBackPressed() {
        // An open drawer takes the back press and is only closed; otherwise the fragment back
        // stack is popped and then the default back handling runs.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            getSupportFragmentManager().popBackStack();
            super.onBackPressed();
        }
    }


    //=========================================================================================================================

    /**
     * onCreate callback method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before setupViews looks up its views.
        setContentView(R.layout.activity_main_activity);

        setupViews();
        setupClickListeners();
    }

}
