package cn.jpush.android.api;

import android.app.ListActivity;

/** A launcher activity base that hands its resume and pause to PageSessionTracker. */
public class InstrumentedListActivity extends ListActivity {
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
