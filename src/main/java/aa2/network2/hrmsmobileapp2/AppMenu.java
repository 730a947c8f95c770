package aa2.network2.hrmsmobileapp2;

import activity.MainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * The approvals menu that the dashboard's approval tile opens: the leave requests (MainActivity
 * position "9") and the time-attendance requests (position "10") that wait for the signed-in
 * approver, each with the count that the dashboard left in session.
 */
public class AppMenu extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_menu);

        ((TextView) findViewById(R.id.txtLeaveCount)).setText(session.Leave_Count);
        ((TextView) findViewById(R.id.txtTimeCount)).setText(session.TimeNotStamp_Count);

        findViewById(R.id.layoutLeaveApprove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppMenu.this, MainActivity.class);
                intent.putExtra("position", "9");
                startActivity(intent);
            }
        });
        findViewById(R.id.layoutTimeApprove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppMenu.this, MainActivity.class);
                intent.putExtra("position", "10");
                startActivity(intent);
            }
        });
    }
}
