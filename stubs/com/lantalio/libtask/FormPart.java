// Stand-in for the host app's network task library (com.lantalio.libtask, the maker's, not to be had).
package com.lantalio.libtask;

/**
 * A multipart field, or a file with its content type.
 */
public class FormPart {

    final String name;
    final String value;
    final String filePath;
    final String contentType;

    public FormPart(String name, String value) {
        this.name = name;
        this.value = value;
        this.filePath = null;
        this.contentType = null;
    }

    public FormPart(String name, String filePath, String contentType) {
        this.name = name;
        this.value = null;
        this.filePath = filePath;
        this.contentType = contentType;
    }
}
