// Stand-in for the KSY player SDK's stats report task (com.ksyun.media.player.stats.ReportTask),
// run by EventReporter.submitTask on its executor: it has the stats client upload what has been
// reported so far. The player's handler is accepted and not needed here.
package com.ksyun.media.player.stats;

import android.os.Handler;

import com.ralviria.stats.client.StatsClient;

class ReportTask implements Runnable {

    ReportTask(Handler handler) {
    }

    @Override
    public void run() {
        StatsClient.getInstance().upload();
    }
}
