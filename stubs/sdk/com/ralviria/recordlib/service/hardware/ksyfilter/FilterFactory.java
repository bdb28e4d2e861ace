// Stand-in for recordlib's filter factory
// (com.ralviria.recordlib.service.hardware.ksyfilter.FilterFactory, missing from the tree): makes
// the camera filter for an index when VaryingFilterDrawer changes filters.
package com.ralviria.recordlib.service.hardware.ksyfilter;

public interface FilterFactory {
    KSYImageFilter createFilter(int filterIndex);
}
