/*
 * Forwards an incoming link to the main Road2Immortal activity and then finishes itself in every
 * branch, leaving the last received link in the static data field.
 */
package com.sollera.ios.sxd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class PIWebActivity extends Activity {
	public static Uri data = null;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = getIntent().getData();
        if (data != null)
        {
            System.out.println("PIWebActivity Loading " + data.toString());
            
            Intent mainIntent;
            
            String host = data.getHost();
            if (host.equals("url") && data.toString().contains("url?"))
            {
                String uri = data.toString();
                String url_to_go = uri.substring(uri.indexOf("url?") + 4);
                mainIntent = new Intent(this, Road2Immortal.class);
                mainIntent.setData(Uri.parse(url_to_go));
                startActivity(mainIntent);
                this.finish();
            }
            else
            {
                mainIntent = new Intent(this, Road2Immortal.class);
                startActivity(mainIntent);
                this.finish();
            }
            
        }
        else
        {
            this.finish();
        }
    }
}
