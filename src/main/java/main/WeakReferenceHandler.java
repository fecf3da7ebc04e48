/*
 * Handler base that holds its target only through a WeakReference; each message goes to the
 * subclass with the target, or is dropped once the target is gone.
 */
package main;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceHandler<T> extends Handler
{
	protected WeakReference<T> mReference;
	
	public WeakReferenceHandler(T reference)
	{
		mReference = new WeakReference<T>(reference);
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		if(mReference.get() == null) {
			return;
		}
		
		handleMessage(mReference.get(), msg);
	}
	
	protected abstract void handleMessage(T reference, Message msg);
}
