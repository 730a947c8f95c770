/*
 * Activity that fills the fullimage1 view with one fixed remote image loaded by Glide, showing
 * person_no_image until the download finishes.
 */
package aa2.network2.hrmsmobileapp2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class feed extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);

        ImageView imageViewF = (ImageView)findViewById(R.id.fullimage1);
        // crossFade fades the loaded image in over the placeholder instead of swapping it
        // abruptly.
        Glide.with(this).load("http://api.androidhive.info/feed/img/cosmos.jpg")
                .centerCrop()
                .placeholder(R.drawable.person_no_image)
                .crossFade()
                .fitCenter()
                .into(imageViewF);
    }
}
