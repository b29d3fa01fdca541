/*
 * Drives one ongoing progress notification, posted under the app_name string id. init creates the
 * manager and builder and posts the first notice. setNotificationProgress and setNotificationText
 * change only the builder and the cached figures, and refresh reposts so the changes appear; close
 * removes the notice. Before init, builder and nm are null, so every other call does nothing.
 */
package org.cocos2dx.lib;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.sollera.ios.sxd.R;
import com.sollera.ios.sxd.Road2Immortal;

import java.text.DecimalFormat;

public class PINotificationControler {
	public static NotificationCompat.Builder builder;
	public static NotificationManager nm;
	public static int count;
	public static int s_max;
	public static int s_progress;
	public static RemoteViews rv;
	
	public static void init(){
		s_max = 0;
		s_progress = 0;
		nm = (NotificationManager) Road2Immortal.context.getSystemService(Context.NOTIFICATION_SERVICE); 
		builder = new NotificationCompat.Builder(Road2Immortal.context);
		builder.setTicker(Road2Immortal.getResString(R.string.running));
		builder.setContentTitle(Road2Immortal.getResString(R.string.app_name));
		builder.setContentText(Road2Immortal.getResString(R.string.prepare_res));
		builder.setSmallIcon(R.drawable.icon, 10);
		builder.setLargeIcon(BitmapFactory.decodeResource(Road2Immortal.context.getResources(), R.drawable.icon));
		Intent i  = new Intent(Road2Immortal.context,Road2Immortal.class);
		// The app_name id serves as the request code here and as the notification id in notify,
		// refresh and close, so all of them address the same notice.
		PendingIntent contentIntent = PendingIntent.getActivity(Road2Immortal.context, R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);
		builder.setOngoing(true);//不可以关闭
		builder.setAutoCancel(true);//当点击之后消失
		
		nm.notify(R.string.app_name, builder.build());
	}
	
	public static void setNotificationProgress(int max,int progress){
		if(builder != null){
			builder.setProgress(max, progress, false);
			// Cached so setNotificationText can work out the percentage, so progress should be set
			// before the text.
			s_max = max;
			s_progress = progress;
		}
		
	}
	public static void setNotificationText(String str){
		if(builder != null){
			// Example: progress 1 of max 3 gives 33.33, shown as "33%"; a max of 0 gives "0%"
			// instead of dividing by zero.
			float ret = s_max == 0 ? 0 : ((float)s_progress/(float)s_max) * 100.f;
			DecimalFormat df = new DecimalFormat("0");
			String retStr = df.format(ret) + "%";
			
			
			builder.setContentText(str  + "          "+ retStr);
			
		}
	}
	public static void refresh(){
		
		if(nm!= null){
			nm.notify(R.string.app_name, builder.build());
		}
	}
	
	public static void close(){
		if(nm!= null){
			nm.cancel(R.string.app_name);
		}
	}

}
