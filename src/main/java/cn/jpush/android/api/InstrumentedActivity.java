package cn.jpush.android.api;

import android.app.Activity;

/** A launcher activity base that hands its resume and pause to PageSessionTracker. */
public class InstrumentedActivity extends Activity {
  @Override
  protected void onResume() {
    super.onResume();
    PageSessionTracker.getInstance().onActivityResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    PageSessionTracker.getInstance().onActivityPause(this);
  }
}
