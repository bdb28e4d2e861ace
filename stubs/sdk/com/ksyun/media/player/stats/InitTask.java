// Stand-in for the KSY player SDK's stats start-up task (com.ksyun.media.player.stats.InitTask),
// run once by EventReporter.init on its executor: it loads the monitor's interval settings
// (com.ralviria.monitor.util.IntervalPrefs) that the stats client works with. The player's handler
// is accepted and not needed here.
package com.ksyun.media.player.stats;

import android.content.Context;
import android.os.Handler;

import com.ralviria.monitor.util.IntervalPrefs;

class InitTask implements Runnable {
    private final Context context;

    InitTask(Handler handler, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        IntervalPrefs.init(context);
    }
}
