// Stand-in for recordlib's media description (com.ralviria.recordlib.service.util.MediaInfo,
// missing from the tree): the streamers return one from getMediaInfo; nothing of it is read, so
// the stand-in has no members.
package com.ralviria.recordlib.service.util;

public class MediaInfo {
}
