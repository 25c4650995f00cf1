/*
 * Collects the parts of one file upload, namely a file, a form key and a name, through chained
 * setters. Each field stays null until it is set.
 */
package app.net.upload;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class FileUploadParams {
    private File file;
    private String key;
    private String name;

    public final String getKey() {
        return this.key;
    }

    /**
     * Each setter rejects null and returns this, so calls can chain as
     * setKey(k).setName(n).setFile(f), in any order.
     */
    public final FileUploadParams setFile(File file) {
        Intrinsics.checkParameterIsNotNull(file, "file");
        this.file = file;
        return this;
    }

    public final FileUploadParams setKey(String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        this.key = key;
        return this;
    }

    public final String getName() {
        return this.name;
    }

    public final FileUploadParams setName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.name = name;
        return this;
    }

    public final File getFile() {
        return this.file;
    }
}
