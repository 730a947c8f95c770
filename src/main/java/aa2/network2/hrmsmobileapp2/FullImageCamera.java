package aa2.network2.hrmsmobileapp2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class FullImageCamera extends AppCompatActivity {

    TextView txtBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image_camera);


        // Shows session.TimeAttPhoto with pinch zoom up to four times its fitted size.
        TouchImageView img = new TouchImageView(this);
        img.setImageBitmap(session.TimeAttPhoto);
        img.setMaxZoom(4f);
        // Replaces the layout set above, so the zoomable photo fills the whole screen.
        setContentView(img);

        txtBack  = (TextView) findViewById(R.id.textViewBack);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_full_image_camera, menu);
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
}
