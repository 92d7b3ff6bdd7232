/*
 * Stand-in for the Umeng update SDK's answer: the latest release's version name, notes and
 * package file name.
 */
package com.umeng.update;

public class UpdateResponse {
    public final String version;
    public final String notes;
    public final String packageFile;

    public UpdateResponse(String version, String notes, String packageFile) {
        this.version = version;
        this.notes = notes;
        this.packageFile = packageFile;
    }
}
