/*
 * Receives a broadcast and asks MainScreen's static handler to close the application, ignoring any
 * exception thrown while sending the message.
 */
package main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ui.MainScreen;

public class SleepReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			MainScreen.handler.sendEmptyMessage(Messages.CLOSE_APPLICATION);
		}catch(Exception e){
		}
	}

}
