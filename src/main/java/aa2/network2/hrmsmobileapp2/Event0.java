package aa2.network2.hrmsmobileapp2;

import activity.MainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class Event0 extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event0);

        String dateStatus = getIntent().getStringExtra("DateStatus");

        ImageView myImg  = (ImageView) findViewById(R.id.imageViewEvent);
        // DateStatus must be present in the launching intent; "Before" shows event0 and any other
        // value shows event2.
        if (dateStatus.equals("Before")){
            myImg.setImageResource(getResources().getIdentifier("event0" , "drawable", getPackageName()));
        }else {
            myImg.setImageResource(getResources().getIdentifier("event2" , "drawable", getPackageName()));
        }

        Button btc = (Button) findViewById(R.id.btClose);
        btc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity with position "0" instead of finishing, so a new MainActivity
                // goes on top of this screen.
                Intent intentLogin = new Intent(Event0.this, MainActivity.class);
                intentLogin.putExtra("position", "0");
                startActivity(intentLogin);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_event0, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Left empty so the back button does nothing; the close button is the only way out.
     */
    @Override
    public void onBackPressed() {
    }
}
