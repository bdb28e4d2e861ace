// Stand-in for the CC video upload SDK (com.dreamwin.upload.CCVideoUploader): the code only holds
// uploaders (VideoUploadHolder) and calls none of their members.
package com.dreamwin.upload;

public class CCVideoUploader {
}
