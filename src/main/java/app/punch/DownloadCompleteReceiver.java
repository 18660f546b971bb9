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
    final UnitLambda noOpFunction = UnitLambda.INSTANCE;
    this.downloadId = downloadId;
    this.callback = noOpFunction;
  }

  public final void onReceive(Context context, Intent intent) {
    // A missing extra gives -1, so a broadcast without an id never matches a real download.
    final long longExtra = intent != null ? intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) : -1L;
    if (longExtra == downloadId && context != null) {
      // Unregistering happens once, on the matching download. If it fails, the failure is passed
      // to toFailure and the callback still runs.
      try {
        context.unregisterReceiver(this);
      } catch (final Throwable e) {
        ResultKt.createFailure(e);
      }
      callback.invoke();
    }
  }
}
