/*
 * Hosts the main screen: a toolbar, a navigation drawer and one fragment container that shows
 * HomeFragment first and ContactUs when it is picked from the drawer. onCreate runs init, which
 * wires the toolbar, drawer and back-stack listener, loads the home fragment, fills the drawer
 * header from the stored preferences by role, and may open a second screen from the intent. The
 * pos field is shared by loadfragmnet, onBackPressed and the drawer handler: zero means home is
 * shown with no back-stack entry, any other value means the shown fragment was pushed onto the
 * back stack. For role "2" a server request finds the user's own gaushala record so the drawer
 * header can open its detail screen.
 */
package com.evteno.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evteno.android.Fragments.ContactUs;
import com.evteno.android.Fragments.HomeFragment;
import com.evteno.android.Models.GaushalaBean;
import com.evteno.android.activities.CattleFeedActivity;
import com.evteno.android.activities.EmergencyFeedActivity;
import com.evteno.android.activities.GaushalaDetailActivity;
import com.evteno.android.activities.NotificationActivity;
import com.evteno.android.activities.StreetCowListActivity;
import com.evteno.android.async.ServerConnector;
import com.evteno.android.utils.AppPreferences;
import com.evteno.android.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles drawer menu clicks itself, so setupDrawerNavigationAction registers this activity as the
 * NavigationView listener.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawer;
    public Toolbar mToolbar;
    ActionBarDrawerToggle toggle;
    NavigationView navigationView;
    HomeFragment homeFragment;
    ImageView notification;
    /**
     * Counts back presses at the root for the press-twice-to-exit rule; a delayed task resets it
     * to 0 two seconds after each press.
     */
    int clickcount;
    /**
     * Chooses how loadfragmnet commits: 0 replaces without a back-stack entry, any other value
     * adds one. ContactUs sets it to 1, and going home resets it to 0.
     */
    int pos = 0;
    TextView name, appversion;
    SwitchCompat switchlanguage;
    LinearLayout mainlay;
    /**
     * Stays null until GetData finds a gaushala whose id matches the stored user id. The header
     * click listener is only attached when it is non-null.
     */
    GaushalaBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A recreated screen opened the screen of the intent's type already, so it opens none.
        if (savedInstanceState != null) {
            getIntent().removeExtra("from");
        }
        // Must run after setContentView, because init looks up views in the inflated layout and
        // reads the intent extra that the step above may have removed.
        init();
        switchlanguage = (SwitchCompat) findViewById(R.id.switchlanguage);
        // Forwards each switch change to the home fragment. homeFragment is already set at this
        // point, because init assigns it before this listener is attached.
        switchlanguage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (homeFragment != null) {
                    homeFragment.onLanguageChange(isChecked);
                }

            }
        });
    }

    /**
     * Order matters here: the toolbar must be the support action bar before the drawer toggle is
     * built on it, and the navigation view must be found before its header is read below.
     */
    private void init() {
        notification = (ImageView) findViewById(R.id.notification);
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });
        mToolbar = (Toolbar) findViewById(R.id.custom_nav_action);
        mToolbar.setTitle("Evteno");
        setSupportActionBar(mToolbar);
        // Starts with the home-as-up arrow on; the back-stack listener switches between arrow and
        // drawer icon later, but only when the stack actually changes.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupDrawerNavigation();
        setupDrawerNavigationAction();
        // Kept in a field so that going back or choosing the dashboard reuses the same instance
        // instead of creating a new one.
        homeFragment = new HomeFragment();
        loadfragmnet(homeFragment, "HomeFragment");
        //Drawer Information
        View header = navigationView.getHeaderView(0);
        if (header != null) {
            name = header.findViewById(R.id.name);
            appversion = header.findViewById(R.id.appversion);
            // The version label is a fixed string and is not read from the package.
            appversion.setText("Version\n" + "1.1.3");
            name.setText(AppPreferences.getName(getApplicationContext()));
            TextView type = header.findViewById(R.id.type);
            // Role "1" hides the label; roles other than "0" to "3" leave the layout's default
            // text as it is.
            if (AppPreferences.getRoleID(getApplicationContext()).equalsIgnoreCase("0")) {
                type.setText("Admin");
            } else if (AppPreferences.getRoleID(getApplicationContext()).equalsIgnoreCase("1")) {
                type.setVisibility(View.GONE);
            } else if (AppPreferences.getRoleID(getApplicationContext()).equalsIgnoreCase("2")) {
                type.setText("Gaushala");
            } else if (AppPreferences.getRoleID(getApplicationContext()).equalsIgnoreCase("3")) {
                type.setText("Gau raksha member");
            }
        }
        if (AppPreferences.getRoleID(getApplicationContext()).equalsIgnoreCase("0") ||
                AppPreferences.getRoleID(getApplicationContext()).equalsIgnoreCase("2")
                || AppPreferences.getRoleID(getApplicationContext()).equalsIgnoreCase("3")) {
            // For roles "0", "2" and "3", an intent with "from" and a non-empty "type" opens a
            // screen on top of this one, once: "1" cattle feed, "2" street cows, "3" emergency
            // feed. Other types stay here. The value of "from" is never read.
            if (getIntent().hasExtra("from") && !TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
                if (getIntent().getStringExtra("type").equalsIgnoreCase("1")) {
                    startActivity(new Intent(this, CattleFeedActivity.class));
                } else if (getIntent().getStringExtra("type").equalsIgnoreCase("2")) {
                    startActivity(new Intent(this, StreetCowListActivity.class));
                } else if (getIntent().getStringExtra("type").equalsIgnoreCase("3")) {
                    startActivity(new Intent(this, EmergencyFeedActivity.class));
                }

            }
        }
        // Only role "2" triggers the network lookup that makes the header clickable.
        if (AppPreferences.getRoleID(getApplicationContext()).equalsIgnoreCase("2")) {
            GetData();
        }
    }

    //Drawer
    private void setupDrawerNavigation() {
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        // Ties the drawer to the toolbar so the toolbar's navigation icon opens it; syncState then
        // draws the icon to match the drawer's current state.
        toggle = new ActionBarDrawerToggle(this, drawer, mToolbar, R.string.open, R.string.close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    private void setupDrawerNavigationAction() {
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Keeps the toolbar's navigation button in step with the back stack: an up arrow that acts
        // like Back while a fragment is pushed, and the drawer icon that opens the drawer once the
        // stack is empty.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    toggle.setDrawerIndicatorEnabled(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });
                } else {

                    toggle.setDrawerIndicatorEnabled(true);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    // Redraws the drawer icon after re-enabling it, otherwise the arrow could stay
                    // visible.
                    toggle.syncState();
                    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            drawer.openDrawer(GravityCompat.START);
                        }
                    });
                }
            }
        });

    }

    //Loadfragmet
    public void loadfragmnet(Fragment fragment, String tag) {
        // Keeps the back stack at most one entry deep: any existing entry is popped before the new
        // fragment replaces the container. Example: ContactUs pushed with pos 1, then the
        // dashboard resets pos to 0, so the entry is popped and home replaces it without being
        // pushed.
        FragmentManager fm = getSupportFragmentManager();
        if (fragment != null) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // Flushes queued commits first so that a fragment committed just before is on the
                // stack when popBackStack runs.
                getSupportFragmentManager().executePendingTransactions();
                getSupportFragmentManager().popBackStack();
            }
            if (pos != 0) {
                fm.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(tag).commit();
            } else {
                fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
            }
        } else {
            // A null fragment only logs this error; the container keeps whatever it showed before.
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    //Back press
    @Override
    public void onBackPressed() {
        // Back goes through four cases in order: close an open drawer, pop one of several entries,
        // return to home from a single entry, or handle exit at the root.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().executePendingTransactions();
            getSupportFragmentManager().popBackStack();
            pos = 0;
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            pos = 0;
            navigationView.getMenu().getItem(0).setChecked(true);
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
            }
            loadfragmnet(homeFragment, "homeFragment");
        } else {
            // Example: a first press shows the toast and sets clickcount to 1; a second press
            // within two seconds finishes the activity; if none comes, the posted task sets it
            // back to 0.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickcount = 0;
                }
            }, 2000);

            if (clickcount >= 1) {
                clickcount = 0;
                super.onBackPressed();
                finish();
            } else {
                Toast.makeText(this, "Press again to exit KBG.", Toast.LENGTH_SHORT).show();
                clickcount++;
            }
        }
    }


    //Navigation item selected
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // This local variable hides the drawer field; both refer to the same layout view.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer);
        drawer.closeDrawer(GravityCompat.START);
        // Every branch closes the drawer first and returns true, so the tapped item is shown as
        // selected.
        if (item.getItemId() == R.id.logout) {
            AppUtils.logoutdialog(this);
        } else if (item.getItemId() == R.id.contactus) {
            // Setting pos before loading makes loadfragmnet push ContactUs onto the back stack, so
            // Back returns to home.
            pos = 1;
            loadfragmnet(new ContactUs(), "ContactUs");
        } else if (item.getItemId() == R.id.refer) {
            // Opens the system share chooser with a plain-text invitation message.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "Download Evteno app and be a part of our organization from here https://download.example/app");
            intent.setType("text/plain");
            startActivity(intent);
        } else if (item.getItemId() == R.id.dashboard) {
            // Does nothing when home is already shown with pos 0, so it is not reloaded.
            if (pos != 0) {
                pos = 0;
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                }
                loadfragmnet(homeFragment, "HomeFragment");
            }
        }
        return true;
    }

    /**
     * Posts the stored user id to the Allgaushala endpoint and, on success, keeps the gaushala
     * entry whose id equals that same user id. Any exception, including a missing JSON key, is
     * printed and ends the parse, so the header then gets no click listener.
     */
    private void GetData() {
        try {
            JSONObject request = new JSONObject();
            // The request body is one JSON object, for example {"userId": "<stored id>"}.
            request.accumulate("userId", AppPreferences.getID(getApplicationContext()));
            String requestjson = request.toString();
            ServerConnector serverConnector = new ServerConnector(this, requestjson);
            serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
                @Override
                public void OnSucess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a status of 200 is handled; any other status leaves bean and the
                        // header as they were.
                        if (jsonObject.getInt("status") == 200) {
                            JSONArray data = jsonObject.getJSONObject("data").getJSONArray("gaushala");
                            for (int i = 0; i < data.length(); i++) {

                                // The id comparison ignores case. If several entries match, each
                                // one replaces bean, so the last match wins.
                                if (data.getJSONObject(i).getString("id").equalsIgnoreCase(AppPreferences.getID(getApplicationContext()))) {
                                    bean = new GaushalaBean();
                                    String id = data.getJSONObject(i).getString("id");
                                    String name = data.getJSONObject(i).getString("name");
                                    String address = data.getJSONObject(i).getString("address");
                                    String mobileNumber = data.getJSONObject(i).getString("mobileNumber");
                                    String latitude = data.getJSONObject(i).getString("latitude");
                                    String longitude = data.getJSONObject(i).getString("longitude");
                                    String regnumber = data.getJSONObject(i).getString("regnumber");
                                    String panimage = data.getJSONObject(i).getString("panimage");
                                    String aadhaarimage = data.getJSONObject(i).getString("aadhaarimage");
                                    String aadhaarnumber = data.getJSONObject(i).getString("aadhaarnumber");
                                    String pannumber = data.getJSONObject(i).getString("pannumber");
                                    String email = data.getJSONObject(i).getString("email");

                                    // The image URLs are nested under image.gaushalaimage. Each
                                    // element is read as a string, and an empty array gives an
                                    // empty list.
                                    JSONArray image = data.getJSONObject(i).getJSONObject("image").getJSONArray("gaushalaimage");
                                    ArrayList<String> gaushalaimage = new ArrayList<>();
                                    for (int j = 0; j < image.length(); j++) {
                                        gaushalaimage.add(image.getString(j));
                                    }
                                    bean.setId(id);
                                    bean.setPanimage(panimage);
                                    bean.setAadhaarimage(aadhaarimage);
                                    bean.setAadhaarnumber(aadhaarnumber);
                                    bean.setPannumber(pannumber);
                                    bean.setEmail(email);
                                    bean.setName(name);
                                    bean.setGaushalaimages(gaushalaimage);
                                    bean.setGaushalaid(id);
                                    bean.setAddress(address);
                                    bean.setMobileNumber(mobileNumber);
                                    bean.setLatitude(latitude);
                                    bean.setLongitude(longitude);
                                    bean.setRegnumber(regnumber);
                                }
                            }

                            // Reads the header again here, since this callback runs after the
                            // request completes and does not use the views found in init.
                            mainlay = navigationView.getHeaderView(0).findViewById(R.id.mainlay);
                            if (mainlay != null) {
                                if (AppPreferences.getRoleID(getApplicationContext()).equalsIgnoreCase("2")) {
                                    if (bean != null) {
                                        mainlay.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(MainActivity.this, GaushalaDetailActivity.class);
                                                // Passes the whole bean as the "data" extra, so
                                                // GaushalaBean must be serializable or parcelable
                                                // for putExtra to accept it.
                                                intent.putExtra("data", bean);
                                                intent.putExtra("gaushalaname", bean.getName());
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
            // The request runs asynchronously; the listener set above receives the response body
            // as a string.
            serverConnector.execute(AppUtils.Allgaushala);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Overrides the platform callback with an empty body, so pointer-capture changes have no
     * effect on this screen.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
