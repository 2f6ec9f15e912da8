/*
 * Sets up the launcher screen: a ViewPager holding three fragments made once in onCreate, a
 * storage permission request that recreates the activity when granted, and a menu item whose
 * dialog sends the typed URL as a MessageEvent on the default EventBus. After posting, the pager
 * moves to the Downloads page at index 2, so the page order fixed in onCreate and that index must
 * change together. The viewPager field links onCreate to the dialog's click listener.
 */
package com.sollevex.vr.app.tagbinvr.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.sollevex.vr.app.tagbinvr.R;
import com.sollevex.vr.app.tagbinvr.fragment.FragmentDownloadTab;
import com.sollevex.vr.app.tagbinvr.fragment.FragmentHome;
import com.sollevex.vr.app.tagbinvr.fragment.FragmentVideos;
import com.sollevex.vr.app.tagbinvr.helper.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The launcher: Home, Videos and Downloads in a pager, and the menu item that asks for a URL to
 * download.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code checked in onRequestPermissionsResult, so results of any other request are
     * ignored.
     */
    private static final int READ_STORAGE_REQUEST = 1;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are made with this activity as their context, so none is restored from the
        // saved state.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        // The order sets each page's index: Home 0, Videos 1, Downloads 2. The titles below must
        // follow it, and onOptionsItemSelected relies on Downloads being 2.
        final Fragment[] pages = {new FragmentHome(this), new FragmentVideos(), new FragmentDownloadTab(this)};
        final String[] titles = {"Home", "Videos", "Downloads"};
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // All three pages stay created, so FragmentDownloadTab has its views when a URL arrives.
        viewPager.setOffscreenPageLimit(2);
        // Every call hands back the matching instance from the array, so each position always maps
        // to the fragment built above.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // When the permission is already held, nothing is requested, so no recreate follows.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_STORAGE_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request gives empty arrays, hence the length check; only the first result is
        // read because one permission was asked for.
        if (requestCode == READ_STORAGE_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The Videos page reads the phone's videos again.
            recreate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.download) {
            // Built in code and kept final so the click listener reads its text when Download is
            // pressed, not when the dialog opens.
            final EditText urlField = new EditText(this);
            urlField.setHint("URL");
            // The dialog has only a positive button; closing it any other way posts nothing and
            // leaves the current page as it is.
            new AlertDialog.Builder(this)
                    .setTitle("Download")
                    .setView(urlField)
                    .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // FragmentDownloadTab answers an empty or malformed URL itself.
                            EventBus.getDefault().post(new MessageEvent(urlField.getText().toString()));
                            viewPager.setCurrentItem(2);
                        }
                    })
                    .show();
            // True marks the item handled; any other item falls through to super.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
