package cn.jpush.android;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ComponentName;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test
  public void manifest() throws Exception {
    Context c = RuntimeEnvironment.getApplication();
    System.out.println("PKG " + c.getPackageName() + " target " + c.getApplicationInfo().targetSdkVersion);
    System.out.println(c.getPackageManager().getServiceInfo(new ComponentName(c.getPackageName(), "cn.jpush.android.service.PushService"), 0));
  }
}
