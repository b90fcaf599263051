/*
 * Hosts the signed-in user's main screen: it reads the saved user profile, picks one of three
 * bottom navigation bars for the user's role and swaps top-level fragments into one container as
 * menu items are tapped. Each top-level fragment is added with a back-stack name equal to its tag,
 * and popCurrentFragment relies on those same names to remove the visible one before the next is
 * added. An interstitial ad is loaded on create and on every resume, and a single background
 * scheduler asks for it to be shown on the UI thread every three minutes. onBackPressed unwinds
 * named back-stack entries of nested screens before falling back to the default behaviour.
 */
package com.selvenix.examfriend.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.selvenix.examfriend.R;

import app.util.PrefKeys;
import app.util.PreferenceStore;
import app.account.HomeFragment;
import app.account.SliderUpdateFragment;
import app.account.StudentDataFragment;
import app.account.TopicFragment;
import app.account.AccountFragment;
import app.account.UploadBlogFragment;
import app.account.AddCourseFragment;
import app.account.AddFragment;
import app.account.ApprovalStatusFragment;
import app.account.ChatFragment;
import app.account.DocumentFragment;
import app.account.MessageFragment;
import app.account.NotificationFragment;
import app.account.SettingsFragment;
import app.data.model.UserProfile;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomeActivity extends AppCompatActivity {

    /**
     * Only one of these three bars is made visible, chosen by the role checks in
     * setupBottomNavigation; the other two stay GONE.
     */
    BottomNavigationView teacherNavigation, studentNavigation, adminNavigation;

    /**
     * Recreated by each loadInterstitialAd call and cleared in onDestroy, so it can be null when
     * the scheduled task fires.
     */
    private InterstitialAd interstitialAd;
    /**
     * Single-thread scheduler created in onCreate and shut down in onDestroy; its task only hops
     * to the UI thread and never touches views itself.
     */
    private ScheduledExecutorService adScheduler;

    /**
     * Chooses the role from two profile fields, shows the matching bar, checks its home item, adds
     * the first HomeFragment and wires that bar's handler. If no branch matches, for example
     * teacher id "0" with category "2", no bar is shown and no fragment is added.
     */
    private void setupBottomNavigation() {

        // Reads the profile that LoginActivity.loginUser saved under the same preference name and
        // key.
        UserProfile userProfile = PreferenceStore.getInstance(HomeActivity.this, PrefKeys.PREF_NAME, Context.MODE_PRIVATE).getObject(PrefKeys.USER_DETAILS, UserProfile.class);

        teacherNavigation = findViewById(R.id.teacher_bottom_navigation);
        studentNavigation = findViewById(R.id.student_bottom_navigation);
        adminNavigation = findViewById(R.id.admin_bottom_navigation);

        // Teacher id exactly "0" (case-insensitive compare) with category "1" selects the teacher
        // bar.
        if (userProfile.getTeacherId().equalsIgnoreCase("0") && userProfile.getCategoryId().equalsIgnoreCase("1")) {

            teacherNavigation.setVisibility(View.VISIBLE);
            studentNavigation.setVisibility(View.GONE);
            adminNavigation.setVisibility(View.GONE);

            // Marks home as selected so the bar matches the HomeFragment added on the next line.
            teacherNavigation.getMenu().findItem(R.id.nav_home).setChecked(true);

            showFragment(new HomeFragment(),"HOME");

            teacherNavigation.setOnNavigationItemSelectedListener(item -> {
                return handleTeacherNavigation(item);
            });

        } else if (!userProfile.getTeacherId().equalsIgnoreCase("0") && userProfile.getCategoryId().equalsIgnoreCase("2")) {

            // Student role: any teacher id other than "0" together with category "2".
            teacherNavigation.setVisibility(View.GONE);
            studentNavigation.setVisibility(View.VISIBLE);
            adminNavigation.setVisibility(View.GONE);

            studentNavigation.getMenu().findItem(R.id.nav_home).setChecked(true);

            showFragment(new HomeFragment(),"HOME");

            studentNavigation.setOnNavigationItemSelectedListener(item -> {
                return handleStudentNavigation(item);
            });
        }else if (userProfile.getTeacherId().equalsIgnoreCase("0") && userProfile.getCategoryId().equalsIgnoreCase("3")){

            // Admin role: teacher id "0" with category "3"; its menu handler covers the same items
            // as the teacher one.
            teacherNavigation.setVisibility(View.GONE);
            studentNavigation.setVisibility(View.GONE);
            adminNavigation.setVisibility(View.VISIBLE);

            adminNavigation.getMenu().findItem(R.id.nav_home).setChecked(true);

            showFragment(new HomeFragment(),"HOME");

            adminNavigation.setOnNavigationItemSelectedListener(item -> {
                return handleAdminNavigation(item);
            });

        }
    }

    /**
     * Maps the tapped item to a new fragment and its tag, pops the currently shown top-level
     * fragment first, then adds the new one under that tag.
     */
    private boolean handleTeacherNavigation(MenuItem item) {

        Fragment fragment = null;
        String tag = "";

        switch (item.getItemId()) {
            case R.id.nav_home:
                // Removes the visible top-level fragment's back-stack entry, so tabs do not pile
                // up; the pop is queued before the add that showFragment commits.
                popCurrentFragment();
                fragment = new HomeFragment();
                tag = "HOME";
                break;

            case R.id.nav_add:
                popCurrentFragment();
                fragment = new AddFragment();
                tag = "ADD DATA";
                break;

            case R.id.nav_notification:
                popCurrentFragment();
                fragment = new NotificationFragment();
                tag = "NOTIFICATION";
                break;

            case R.id.nav_account:
                popCurrentFragment();
                fragment = new AccountFragment();
                tag = "ACCOUNT";
                break;

            case R.id.nav_setting:
                popCurrentFragment();
                fragment = new SettingsFragment();
                tag = "SETTING";
                break;

            // Returning false tells the bar not to select the tapped item, and nothing is popped
            // or added.
            default:
                return false;
        }

        showFragment(fragment, tag);
        return true;
    }

    /**
     * Same flow as the teacher handler without the add item; if an add id reaches here it falls to
     * the default case.
     */
    private boolean handleStudentNavigation(MenuItem item) {

        Fragment fragment = null;
        String tag = "";

        switch (item.getItemId()) {
            case R.id.nav_home:
                popCurrentFragment();
                fragment = new HomeFragment();
                tag = "HOME";
                break;

            case R.id.nav_notification:
                popCurrentFragment();
                fragment = new NotificationFragment();
                tag = "NOTIFICATION";
                break;

            case R.id.nav_account:
                popCurrentFragment();
                fragment = new AccountFragment();
                tag = "ACCOUNT";
                break;

            case R.id.nav_setting:
                popCurrentFragment();
                fragment = new SettingsFragment();
                tag = "SETTING";
                break;

            default:
                return false;
        }

        showFragment(fragment, tag);
        return true;
    }

    /**
     * Handles the same five items with the same fragments and tags as the teacher handler.
     */
    private boolean handleAdminNavigation(MenuItem item)
    {
        Fragment fragment = null ;
        String tag = "";

        switch (item.getItemId()){
            case R.id.nav_home:
                popCurrentFragment();
                fragment = new HomeFragment();
                tag = "HOME";
                break;

            case R.id.nav_add:
                popCurrentFragment();
                fragment = new AddFragment();
                tag = "ADD DATA";
                break;

            case R.id.nav_notification:
                popCurrentFragment();
                fragment = new NotificationFragment();
                tag = "NOTIFICATION";
                break;

            case R.id.nav_account:
                popCurrentFragment();
                fragment = new AccountFragment();
                tag = "ACCOUNT";
                break;

            case R.id.nav_setting:
                popCurrentFragment();
                fragment = new SettingsFragment();
                tag = "SETTING";
                break;

            default:
                return false;
        }

        showFragment(fragment, tag);
        return true;
    }


    /**
     * Shows the ad only when it has finished loading and the whole process is at least STARTED, so
     * a tick that fires while the app is in the background is skipped rather than queued.
     */
    private void showInterstitialAdIfForeground()
    {
        if (interstitialAd != null && interstitialAd.isLoaded()){
            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                interstitialAd.show();
            }else {
                Log.d("AppInBackground","App Is In Background Ad Is Not Going To Show");
            }
        }
    }

    /**
     * Called on the scheduler thread; the ad must be shown from the main thread, so the work is
     * posted there.
     */
    private void showInterstitialAdOnUiThread()
    {
        runOnUiThread(() -> {
            showInterstitialAdIfForeground();
        });
    }

    /**
     * Looks at the fragment in the top-level container and pops the back-stack entry named with
     * the tag showFragment used for that class, inclusive, so that entry is removed. Names here
     * must match the tags in the navigation handlers; a fragment of any other class leaves the
     * stack untouched.
     */
    public void popCurrentFragment() {

        if (getSupportFragmentManager().findFragmentById(R.id.home_framelayout) instanceof HomeFragment) {
            getSupportFragmentManager().popBackStack("HOME", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (getSupportFragmentManager().findFragmentById(R.id.home_framelayout) instanceof AddFragment) {
            getSupportFragmentManager().popBackStack("ADD DATA", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (getSupportFragmentManager().findFragmentById(R.id.home_framelayout) instanceof NotificationFragment) {
            getSupportFragmentManager().popBackStack("NOTIFICATION", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (getSupportFragmentManager().findFragmentById(R.id.home_framelayout) instanceof AccountFragment) {
            getSupportFragmentManager().popBackStack("ACCOUNT", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (getSupportFragmentManager().findFragmentById(R.id.home_framelayout) instanceof SettingsFragment) {
            getSupportFragmentManager().popBackStack("SETTING", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Passes the tag to the fragment as the "isFrom" argument and also uses it as the back-stack
     * entry name, which popCurrentFragment later pops by name.
     */
    public void showFragment(Fragment newFragment, String isFrom) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        Bundle bundle = new Bundle();
        bundle.putSerializable("isFrom",isFrom);
        newFragment.setArguments(bundle);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // add rather than replace: the previous fragment stays in the container unless
        // popCurrentFragment removed it first.
        transaction.add(R.id.home_framelayout, newFragment);
        transaction.addToBackStack(isFrom);
        transaction.commit();
    }


    // Load ADS

    public void loadInterstitialAd()
    {
        // Builds a fresh ad object each call, replacing any earlier one, and starts its first
        // load.
        interstitialAd = new InterstitialAd(HomeActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.mInterstitialAdUnitId));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                // Starts loading the next ad as soon as one is closed, so the next scheduled tick
                // finds a loaded ad.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

        });
    }


    /**
     * Checks the nested containers in a fixed order; the first match pops its named back-stack
     * entry inclusively and stops. Only when nothing matches does it pop the top entry and run the
     * default back handling, which can close the activity.
     */
    @Override
    public void onBackPressed() {

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_topic_frag);
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fl_topic_frag);

        // Both lookups query the same container, so this branch fires when that container holds a
        // DocumentFragment.
        if (fragment instanceof  DocumentFragment || currentFragment instanceof DocumentFragment) {
            getSupportFragmentManager().popBackStack("DocumentFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (getSupportFragmentManager().findFragmentById(R.id.fl_home_fragment) instanceof TopicFragment) {
            getSupportFragmentManager().popBackStack("subjectFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (getSupportFragmentManager().findFragmentById(R.id.fl_setting) instanceof MessageFragment) {
            getSupportFragmentManager().popBackStack("setting", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (getSupportFragmentManager().findFragmentById(R.id.fl_setting) instanceof ChatFragment) {
            getSupportFragmentManager().popBackStack("receiveMessage", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (getSupportFragmentManager().findFragmentById(R.id.fl_setting) instanceof AddCourseFragment) {
            getSupportFragmentManager().popBackStack("add_courses", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (getSupportFragmentManager().findFragmentById(R.id.fl_setting) instanceof SliderUpdateFragment) {
            getSupportFragmentManager().popBackStack("slider_update", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (getSupportFragmentManager().findFragmentById(R.id.fl_setting) instanceof StudentDataFragment) {
            getSupportFragmentManager().popBackStack("student_data", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (getSupportFragmentManager().findFragmentById(R.id.fl_setting) instanceof UploadBlogFragment) {
            getSupportFragmentManager().popBackStack("add_blog", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (getSupportFragmentManager().findFragmentById(R.id.fl_setting) instanceof ApprovalStatusFragment) {
            getSupportFragmentManager().popBackStack("approval_status", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (getSupportFragmentManager().findFragmentById(R.id.fl_notification) instanceof DocumentFragment) {
            getSupportFragmentManager().popBackStack("NotificationFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // Pops the top transaction, for example the last tab added by showFragment, before the
            // default back behaviour runs.
            getSupportFragmentManager().popBackStack();
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Must run after setContentView, because it looks up the navigation bars in the inflated
        // layout.
        setupBottomNavigation();

        loadInterstitialAd();

        adScheduler = Executors.newSingleThreadScheduledExecutor();
        // First attempt after 60 seconds, then every 180 seconds, so attempts fall at 60, 240, 420
        // seconds and so on, until shutdownNow in onDestroy.
        adScheduler.scheduleAtFixedRate(this::showInterstitialAdOnUiThread, 60, 180, TimeUnit.SECONDS);
    }


    @Override
    protected void onDestroy()
    {
        // Stops the repeating task so it no longer posts work for a destroyed activity.
        adScheduler.shutdownNow();
        if (interstitialAd != null){
            // Detaches the listener so a late close callback does not start another load.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
        super.onDestroy();
    }

    /**
     * Requests a new ad on every resume; on first start this follows the load already made in
     * onCreate.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        //Requesting Interstitial Ad
        loadInterstitialAd();
    }

}
