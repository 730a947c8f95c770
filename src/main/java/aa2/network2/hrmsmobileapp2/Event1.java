package aa2.network2.hrmsmobileapp2;

import activity.MainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * The event screen while the event runs (StartTime <= today <= EndTime); Event0 shows the screens
 * before and after it. Callers may leave out the "DateStatus" extra.
 */
public class Event1 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event0);

        ImageView myImg = (ImageView) findViewById(R.id.imageViewEvent);
        myImg.setImageResource(R.drawable.event1);

        Button btc = (Button) findViewById(R.id.btClose);
        btc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentMain = new Intent(Event1.this, MainActivity.class);
                intentMain.putExtra("position", "0");
                startActivity(intentMain);
            }
        });
    }

    /**
     * Back does nothing, as on Event0; the close button is the way out.
     */
    @Override
    public void onBackPressed() {
    }
}
