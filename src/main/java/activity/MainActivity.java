package activity;

import aa2.network2.hrmsmobileapp2.EmpLeaveRequest;
import aa2.network2.hrmsmobileapp2.DoubleAContactMenu;
import aa2.network2.hrmsmobileapp2.EditProfile;
import aa2.network2.hrmsmobileapp2.Hrms_Feed_News;
import aa2.network2.hrmsmobileapp2.MyQrCode;
import aa2.network2.hrmsmobileapp2.R;
import aa2.network2.hrmsmobileapp2.TimeAttendance_Cancle;
import aa2.network2.hrmsmobileapp2.session;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The main screen: a toolbar whose menu lists the app's screens, and one container for the
 * fragments of this package. The String extra "position" picks the screen to show (absent: "0").
 */
public class MainActivity extends AppCompatActivity {

    /** The menu: each screen's position and title, in the order shown. */
    private static final int[][] MENU = {
            {0, R.string.nav_item_Dashboard},
            {1, R.string.nav_item_CheckBalance},
            {2, R.string.nav_item_RequestTimeOff},
            {3, R.string.nav_item_Friends},
            {4, R.string.nav_item_Messages},
            {5, R.string.nav_item_Directory},
            {6, R.string.nav_item_Calendar},
            {7, R.string.nav_item_CalendarCancel},
            {8, R.string.nav_item_MyRequest},
            {9, R.string.LeaveApp_str},
            {10, R.string.nav_item_TimeAttApprove},
            {11, R.string.nav_item_MyQrCode},
            {12, R.string.nav_item_EditProfile},
            {13, R.string.nav_item_FeedNews},
            {14, R.string.title_RequestTimeOff},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String position = getIntent().getStringExtra("position");
        if (savedInstanceState == null) {
            show(position == null ? 0 : Integer.parseInt(position));
        }
    }

    /** The fragment at a position, or null where the position opens an activity or nothing. */
    private Fragment fragmentAt(int position) {
        switch (position) {
            case 0:
                return new DashboardFragment();
            case 1:
                return new CheckBalanceFragment();
            case 2:
                return new RequestTimeOffFragment();
            case 3:
                return new FriendsFragment();
            case 4:
                return new MessagesFragment();
            case 6:
                return new CalandarFragment();
            case 8:
                return new MyRequestFragment();
            case 9:
                return new EmployeeRequestFragment();
            case 10:
                return new EmployeeRequestTimeAttFragment();
            default:
                return null;
        }
    }

    /** The activity at a position, or null where the position shows a fragment. */
    private Class<?> activityAt(int position) {
        switch (position) {
            case 5:
                return DoubleAContactMenu.class;
            case 7:
                return TimeAttendance_Cancle.class;
            case 11:
                return MyQrCode.class;
            case 12:
                return EditProfile.class;
            case 13:
                return Hrms_Feed_News.class;
            case 14:
                return EmpLeaveRequest.class;
            default:
                return null;
        }
    }

    private void show(int position) {
        Class<?> screen = activityAt(position);
        if (screen != null) {
            // EditProfile edits the signed-in employee; any caller but "login" closes to this screen
            startActivity(new Intent(this, screen).putExtra("EMPID", session.EmpId).putExtra("CALLERFROM", "menu"));
            return;
        }
        Fragment fragment = fragmentAt(position);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commit();
        }
        for (int[] item : MENU) {
            if (item[0] == position) setTitle(item[1]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < MENU.length; i++) {
            menu.add(Menu.NONE, MENU[i][0], i, MENU[i][1]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        for (int[] entry : MENU) {
            if (entry[0] == item.getItemId()) {
                show(entry[0]);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
