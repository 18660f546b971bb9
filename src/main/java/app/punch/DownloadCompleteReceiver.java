package app.punch;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.functions.Function0;
import kotlin.ResultKt;

public final class DownloadCompleteReceiver extends BroadcastReceiver {
  public final long downloadId;
  public final Function0 callback;

  public DownloadCompleteReceiver(long downloadId) {
    super();
    this.downloadId = downloadId;
    this.callback = UnitLambda.INSTANCE;
  }

  public final void onReceive(Context context, Intent intent) {
    // A missing extra gives -1, so a broadcast without an id never matches a real download.
    final long id = intent != null ? intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) : -1L;
    if (id == downloadId && context != null) {
      // Unregistering happens once, on the matching download. If it fails, the failure is captured
      // and the callback still runs.
      try {
        context.unregisterReceiver(this);
      } catch (final Throwable e) {
        ResultKt.createFailure(e);
      }
      callback.invoke();
    }
  }
}
