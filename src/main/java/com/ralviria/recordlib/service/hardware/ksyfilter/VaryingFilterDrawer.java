package com.ralviria.recordlib.service.hardware.ksyfilter;

import android.util.Log;

public class VaryingFilterDrawer {

    protected FilterFactory filterFactory;
    protected FilterPipeline renderer;

    /**
     * volatile so that a requestChange from another thread is seen by the thread that reads and
     * clears the flag.
     */
    protected volatile boolean pendingChange = false;

    public VaryingFilterDrawer() {

    }


    /**
     * Only index 0 destroys the old filter here; for other indices the caller still owns oldFilter.
     * Errors while destroying are logged and ignored. The returned filter is already initialized.
     */
    public KSYImageFilter changeFilter(KSYImageFilter oldFilter, int filterIndex) {

        if (oldFilter != null && filterIndex == 0) {
            try {
                oldFilter.destroy();
                oldFilter = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        pendingChange = false;

        KSYImageFilter newImageFilter;//get new instance
        if (filterFactory == null) {
            Log.e("VaryingFilterDrawer", "filter manager ==null!! use NORMAL FILTER!");
            // Without a factory, every index falls back to a plain filter.
            newImageFilter = new KSYImageFilter();//default is normal
        } else {
            newImageFilter = filterFactory.createFilter(filterIndex);
        }

        newImageFilter.initialize();

        Log.e("VaryingFilterDrawer", "doFilterChange! ol=" + oldFilter + "|new=" + newImageFilter);

        return newImageFilter;
    }


    public void setFilterFactory(FilterFactory filterFactory) {
        this.filterFactory = filterFactory;
    }

    public void requestChange() {
        pendingChange = true;
    }


    public FilterPipeline getRenderer() {
        return renderer;
    }

}
