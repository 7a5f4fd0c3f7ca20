/*
 * Broadcast receiver whose onReceive does nothing, so any intent delivered to it has no effect.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SoundboardIntentReceiver
  extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent) {}
}
