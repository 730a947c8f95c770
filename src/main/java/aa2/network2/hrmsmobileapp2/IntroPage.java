/*
 * Displays the intro layout and has no behaviour beyond inflating it.
 */
package aa2.network2.hrmsmobileapp2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class IntroPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_page);
    }
}
